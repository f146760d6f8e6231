package zenvarex.payeeregistration.Object;

// One row of Tbl_ImageTracker: a photo of a payee, kept in <external storage>/PayeeImages/PayeeImages/.
public class ImageTraker {
    private String ImageName, ImageFieldName;

    public String getImageFieldName() {
        return ImageFieldName;
    }

    public String getImageName() {
        return ImageName;
    }
}
