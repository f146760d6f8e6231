package zenvarex.payeeregistration.Object;

// One row of the payee list.
public class DetalistObj {
    private String PartyName;

    public String getPartyName() {
        return PartyName;
    }
}
