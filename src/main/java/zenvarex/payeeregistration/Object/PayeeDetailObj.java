package zenvarex.payeeregistration.Object;

// One row of tblPartyDetails; Gson sends its fields, named as the columns, to the service.
public class PayeeDetailObj {
    private String AccountNumber, Acctype, AddressOfParty, BankCode, BankPassbookImage, BeneficiaryCode, BranchCode,
            DistrictCode, GUID, IFSCCode, MobileNo, PANNo, PartyId, PartyName, StateCode, entryDate, isupdate, isupload,
            CreatedBy;

    public String getGUID() {
        return GUID;
    }
}
