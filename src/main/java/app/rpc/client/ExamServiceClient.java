/*
 * Client-side stubs for remote procedures named "TServerMethods1.*". Each public method asks the
 * held RpcChannel for a new RpcRequest and sets GET and the remote name. It then attaches that
 * procedure's descriptor array, writes its inputs into argument slots by index, calls execute and
 * reads the result slot. Descriptor arrays are built once per instance by the matching build
 * method and cached in the _params fields. RpcRequest.setArguments copies them into fresh
 * RpcArgument objects, so the cached arrays carry no per-call values. In every array the entries
 * with direction code 1 come first and are written before execute, and the single entry with code
 * 4 comes last and is read after.
 */
package app.rpc.client;

/**
 * Inherits the channel from SessionHolder. Every call goes through getSession(), so one instance
 * serves all procedures over that channel.
 */
public class ExamServiceClient extends SessionHolder {
        public ExamServiceClient(RpcChannel session) {
        super(session);
    }

    /**
     * Each of these fields is null until its build method first runs; afterwards the same array is
     * returned for every call on this instance.
     */
    private ParamDescriptor[] userNameExists_params = null;
    private ParamDescriptor[] phoneNoExists_params = null;
    private ParamDescriptor[] emailExists_params = null;
    private ParamDescriptor[] versionCheck_params = null;
    private ParamDescriptor[] isReferred_params = null;
    private ParamDescriptor[] getSignByCat_params = null;
    private ParamDescriptor[] getActionStatus_params = null;
    private ParamDescriptor[] getQuestionByCat_params = null;
    private ParamDescriptor[] getBookExamples_params = null;
    private ParamDescriptor[] getVipReports_params = null;
    private ParamDescriptor[] isWaskicked_params = null;
    private ParamDescriptor[] getLoginToken_params = null;
    private ParamDescriptor[] updateUser_params = null;
    private ParamDescriptor[] getCategories_params = null;
    private ParamDescriptor[] getPlans_params = null;
    private ParamDescriptor[] getBazaarPayment_params = null;
    private ParamDescriptor[] getIranappsPayment_params = null;
    private ParamDescriptor[] getCharkhonehPayment_params = null;
    private ParamDescriptor[] getMyketPayment_params = null;
    private ParamDescriptor[] cancelPayment_params = null;
    private ParamDescriptor[] setPaymentRefId_params = null;
    private ParamDescriptor[] getUserExamDates_params = null;
    private ParamDescriptor[] getDataInfo_params = null;
    private ParamDescriptor[] getUserStatus_params = null;
    private ParamDescriptor[] getGeneratedAzmoon_params = null;
    private ParamDescriptor[] getExamFData_params = null;
    private ParamDescriptor[] setTempAnswers_params = null;
    private ParamDescriptor[] getTempAnswers_params = null;
    private ParamDescriptor[] submitExamAnswer_params = null;
    private ParamDescriptor[] submitComment_params = null;
    private ParamDescriptor[] getExamFDataByIndex_params = null;
    private ParamDescriptor[] getExamReportByIndex_params = null;
    private ParamDescriptor[] getExamReport_params = null;
    private ParamDescriptor[] isActiveUser_params = null;
    private ParamDescriptor[] autoRegister_params = null;
    private ParamDescriptor[] registerUser_params = null;

    /**
     * Descriptors for UserNameExists: one text input, then the Boolean result, so the result sits
     * at index 1.
     */
    private ParamDescriptor[] buildUserNameExistsParams() {
        // This null test is what makes the build happen once; setting the field back to null only
        // causes a rebuild with the same entries.
        if (userNameExists_params == null) {
            userNameExists_params = new ParamDescriptor[] {
                    new ParamDescriptor("UserName", 1, 26, "string"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return userNameExists_params;
    }

    /**
     * Same shape as UserNameExists, with the input named "PhoneNo".
     */
    private ParamDescriptor[] buildPhoneNoExistsParams() {
        if (phoneNoExists_params == null) {
            phoneNoExists_params = new ParamDescriptor[] {
                    new ParamDescriptor("PhoneNo", 1, 26, "string"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return phoneNoExists_params;
    }

    /**
     * Same shape again, with the input named "Email".
     */
    private ParamDescriptor[] buildEmailExistsParams() {
        if (emailExists_params == null) {
            emailExists_params = new ParamDescriptor[] {
                    new ParamDescriptor("Email", 1, 26, "string"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return emailExists_params;
    }

    /**
     * A Version string goes in and a Boolean comes out at index 1.
     */
    private ParamDescriptor[] buildVersionCheckParams() {
        if (versionCheck_params == null) {
            versionCheck_params = new ParamDescriptor[] {
                    new ParamDescriptor("Version", 1, 26, "string"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return versionCheck_params;
    }

    /**
     * There are no inputs, so the Boolean result is the only entry and isReferred reads index 0.
     */
    private ParamDescriptor[] buildIsReferredParams() {
        if (isReferred_params == null) {
            isReferred_params = new ParamDescriptor[] {
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return isReferred_params;
    }

    /**
     * CatID carries type code 5 with the name "SmallInt", matching the code setSmallInt records;
     * the text result is at index 1.
     */
    private ParamDescriptor[] buildGetSignByCatParams() {
        if (getSignByCat_params == null) {
            getSignByCat_params = new ParamDescriptor[] {
                    new ParamDescriptor("CatID", 1, 5, "SmallInt"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getSignByCat_params;
    }

    /**
     * ActionTitle goes in as text and a text result comes out at index 1.
     */
    private ParamDescriptor[] buildGetActionStatusParams() {
        if (getActionStatus_params == null) {
            getActionStatus_params = new ParamDescriptor[] {
                    new ParamDescriptor("ActionTitle", 1, 26, "string"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getActionStatus_params;
    }

    /**
     * Same entries as GetSignByCat; only the remote name used by getQuestionByCat differs.
     */
    private ParamDescriptor[] buildGetQuestionByCatParams() {
        if (getQuestionByCat_params == null) {
            getQuestionByCat_params = new ParamDescriptor[] {
                    new ParamDescriptor("CatID", 1, 5, "SmallInt"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getQuestionByCat_params;
    }

    /**
     * Result-only list with a single text entry, read at index 0; GetVipReports, GetLoginToken,
     * GetCategories, GetPlans, GetUserExamDates, GetDataInfo and GetTempAns use the same shape.
     */
    private ParamDescriptor[] buildGetBookExamplesParams() {
        if (getBookExamples_params == null) {
            getBookExamples_params = new ParamDescriptor[] {
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getBookExamples_params;
    }

    private ParamDescriptor[] buildGetVipReportsParams() {
        if (getVipReports_params == null) {
            getVipReports_params = new ParamDescriptor[] {
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getVipReports_params;
    }

    /**
     * The input is named "lastSession" and is read by the remote procedure "Waskicked2".
     */
    private ParamDescriptor[] buildIsWaskickedParams() {
        if (isWaskicked_params == null) {
            isWaskicked_params = new ParamDescriptor[] {
                    new ParamDescriptor("lastSession", 1, 26, "string"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return isWaskicked_params;
    }

    private ParamDescriptor[] buildGetLoginTokenParams() {
        if (getLoginToken_params == null) {
            getLoginToken_params = new ParamDescriptor[] {
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getLoginToken_params;
    }

    /**
     * Seven inputs in the order updateUser writes them, indexes 0 to 6, followed by the Boolean
     * result at index 7. Inserting an entry here would shift every later index used in updateUser.
     */
    private ParamDescriptor[] buildUpdateUserParams() {
        if (updateUser_params == null) {
            updateUser_params = new ParamDescriptor[] {
                    new ParamDescriptor("ReffererUserName", 1, 26, "string"),
                    new ParamDescriptor("Name", 1, 26, "string"),
                    new ParamDescriptor("Family", 1, 26, "string"),
                    new ParamDescriptor("PhoneNO", 1, 26, "string"),
                    new ParamDescriptor("Email", 1, 26, "string"),
                    new ParamDescriptor("IsSendActiveCode", 1, 4, "Boolean"),
                    new ParamDescriptor("SendByPhone", 1, 4, "Boolean"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return updateUser_params;
    }

    private ParamDescriptor[] buildGetCategoriesParams() {
        if (getCategories_params == null) {
            getCategories_params = new ParamDescriptor[] {
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getCategories_params;
    }

    private ParamDescriptor[] buildGetPlansParams() {
        if (getPlans_params == null) {
            getPlans_params = new ParamDescriptor[] {
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getPlans_params;
    }

    /**
     * PlanTitle goes in and a text result comes out at index 1. The three payment builders after
     * this one declare identical entries.
     */
    private ParamDescriptor[] buildGetBazaarPaymentParams() {
        if (getBazaarPayment_params == null) {
            getBazaarPayment_params = new ParamDescriptor[] {
                    new ParamDescriptor("PlanTitle", 1, 26, "string"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getBazaarPayment_params;
    }

    private ParamDescriptor[] buildGetIranappsPaymentParams() {
        if (getIranappsPayment_params == null) {
            getIranappsPayment_params = new ParamDescriptor[] {
                    new ParamDescriptor("PlanTitle", 1, 26, "string"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getIranappsPayment_params;
    }

    private ParamDescriptor[] buildGetCharkhonehPaymentParams() {
        if (getCharkhonehPayment_params == null) {
            getCharkhonehPayment_params = new ParamDescriptor[] {
                    new ParamDescriptor("PlanTitle", 1, 26, "string"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getCharkhonehPayment_params;
    }

    private ParamDescriptor[] buildGetMyketPaymentParams() {
        if (getMyketPayment_params == null) {
            getMyketPayment_params = new ParamDescriptor[] {
                    new ParamDescriptor("PlanTitle", 1, 26, "string"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getMyketPayment_params;
    }

    /**
     * PayLoad goes in as text and a Boolean comes out at index 1.
     */
    private ParamDescriptor[] buildCancelPaymentParams() {
        if (cancelPayment_params == null) {
            cancelPayment_params = new ParamDescriptor[] {
                    new ParamDescriptor("PayLoad", 1, 26, "string"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return cancelPayment_params;
    }

    /**
     * There are two text inputs, so the Boolean result moves to index 2.
     */
    private ParamDescriptor[] buildSetPaymentRefIdParams() {
        if (setPaymentRefId_params == null) {
            setPaymentRefId_params = new ParamDescriptor[] {
                    new ParamDescriptor("PayLoad", 1, 26, "string"),
                    new ParamDescriptor("RefID", 1, 26, "string"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return setPaymentRefId_params;
    }

    private ParamDescriptor[] buildGetUserExamDatesParams() {
        if (getUserExamDates_params == null) {
            getUserExamDates_params = new ParamDescriptor[] {
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getUserExamDates_params;
    }

    private ParamDescriptor[] buildGetDataInfoParams() {
        if (getDataInfo_params == null) {
            getDataInfo_params = new ParamDescriptor[] {
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getDataInfo_params;
    }

    /**
     * Reload is a Boolean input (code 4, set with setBoolean), and the text result is at index 1.
     */
    private ParamDescriptor[] buildGetUserStatusParams() {
        if (getUserStatus_params == null) {
            getUserStatus_params = new ParamDescriptor[] {
                    new ParamDescriptor("Reload", 1, 4, "Boolean"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getUserStatus_params;
    }

    /**
     * The only list whose result has type code 6 ("Integer"), so getGeneratedAzmoon reads it with
     * getInteger rather than getText.
     */
    private ParamDescriptor[] buildGetGeneratedAzmoonParams() {
        if (getGeneratedAzmoon_params == null) {
            getGeneratedAzmoon_params = new ParamDescriptor[] {
                    new ParamDescriptor("", 4, 6, "Integer")
            };
        }
        return getGeneratedAzmoon_params;
    }

    /**
     * ExamID has code 6 and is written with setInteger, which accepts any int.
     */
    private ParamDescriptor[] buildGetExamFDataParams() {
        if (getExamFData_params == null) {
            getExamFData_params = new ParamDescriptor[] {
                    new ParamDescriptor("ExamID", 1, 6, "Integer"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getExamFData_params;
    }

    /**
     * Cached in setTempAnswers_params. The order TempAns, ExamID, CqNO matches setTempAnswer's
     * parameter order, and the Boolean result is at index 3.
     */
    private ParamDescriptor[] buildSetTempAnsParams() {
        if (setTempAnswers_params == null) {
            setTempAnswers_params = new ParamDescriptor[] {
                    new ParamDescriptor("TempAns", 1, 26, "string"),
                    new ParamDescriptor("ExamID", 1, 6, "Integer"),
                    new ParamDescriptor("CqNO", 1, 6, "Integer"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return setTempAnswers_params;
    }

    private ParamDescriptor[] buildGetTempAnswersParams() {
        if (getTempAnswers_params == null) {
            getTempAnswers_params = new ParamDescriptor[] {
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getTempAnswers_params;
    }

    /**
     * ExamID comes before Answered, and the text result is at index 2.
     */
    private ParamDescriptor[] buildSubmitExamAnswerParams() {
        if (submitExamAnswer_params == null) {
            submitExamAnswer_params = new ParamDescriptor[] {
                    new ParamDescriptor("ExamID", 1, 6, "Integer"),
                    new ParamDescriptor("Answered", 1, 26, "string"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return submitExamAnswer_params;
    }

    /**
     * The comment text goes in and a Boolean comes out at index 1.
     */
    private ParamDescriptor[] buildSubmitCommentParams() {
        if (submitComment_params == null) {
            submitComment_params = new ParamDescriptor[] {
                    new ParamDescriptor("Comment", 1, 26, "string"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return submitComment_params;
    }

    /**
     * ExamIndex is an integer input, and the text result is at index 1.
     */
    private ParamDescriptor[] buildGetExamFDataByIndexParams() {
        if (getExamFDataByIndex_params == null) {
            getExamFDataByIndex_params = new ParamDescriptor[] {
                    new ParamDescriptor("ExamIndex", 1, 6, "Integer"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getExamFDataByIndex_params;
    }

    /**
     * Same entries as GetExamFDataByIndex, but these are sent to the remote procedure
     * "GetExamReport1".
     */
    private ParamDescriptor[] buildGetExamReportByIndexParams() {
        if (getExamReportByIndex_params == null) {
            getExamReportByIndex_params = new ParamDescriptor[] {
                    new ParamDescriptor("ExamIndex", 1, 6, "Integer"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getExamReportByIndex_params;
    }

    /**
     * The input is named RealExamIndex, unlike the ExamIndex used by the two by-index builders.
     */
    private ParamDescriptor[] buildGetExamReportParams() {
        if (getExamReport_params == null) {
            getExamReport_params = new ParamDescriptor[] {
                    new ParamDescriptor("RealExamIndex", 1, 6, "Integer"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return getExamReport_params;
    }

    /**
     * ActiveCode goes in as text and a Boolean comes out at index 1.
     */
    private ParamDescriptor[] buildIsActiveUserParams() {
        if (isActiveUser_params == null) {
            isActiveUser_params = new ParamDescriptor[] {
                    new ParamDescriptor("ActiveCode", 1, 26, "string"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return isActiveUser_params;
    }

    /**
     * UniqueID (text) and StoreID (SmallInt) go in, and the text result is at index 2.
     */
    private ParamDescriptor[] buildAutoRegisterParams() {
        if (autoRegister_params == null) {
            autoRegister_params = new ParamDescriptor[] {
                    new ParamDescriptor("UniqueID", 1, 26, "string"),
                    new ParamDescriptor("StoreID", 1, 5, "SmallInt"),
                    new ParamDescriptor("", 4, 26, "string")
            };
        }
        return autoRegister_params;
    }

    /**
     * Seven inputs, with StoreID at index 5 between text entries, and the Boolean result at index
     * 7.
     */
    private ParamDescriptor[] buildRegisterUserParams() {
        if (registerUser_params == null) {
            registerUser_params = new ParamDescriptor[] {
                    new ParamDescriptor("ReferrerUserName", 1, 26, "string"),
                    new ParamDescriptor("PassWord", 1, 26, "string"),
                    new ParamDescriptor("Name", 1, 26, "string"),
                    new ParamDescriptor("Family", 1, 26, "string"),
                    new ParamDescriptor("PhoneNO", 1, 26, "string"),
                    new ParamDescriptor("StoreID", 1, 5, "SmallInt"),
                    new ParamDescriptor("Email", 1, 26, "string"),
                    new ParamDescriptor("", 4, 4, "Boolean")
            };
        }
        return registerUser_params;
    }

    /**
     * Follows the sequence every call below repeats. Example: userNameExists("sample") writes
     * "sample" into slot 0, executes, and returns slot 1 as a boolean.
     */
    public boolean userNameExists(String userName) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        // Every call in this class sets GET, and the value is stored on the request for the
        // channel to use.
        req.setHttpMethod(HttpMethod.GET);
        // This string is the name the remote side receives, and it need not match the Java method
        // name.
        req.setRpcName("TServerMethods1.UserNameExists");
        // Must precede getArgument, because the request's argument list stays null until this
        // call.
        req.setArguments(buildUserNameExistsParams());

        // setText clears the slot, stores the text and records type code 26, the same code the
        // descriptor declares.
        req.getArgument(0).getValue().setText(userName);

        // Inputs must be written before this call, and the result is read only after it returns.
        this.getSession().execute(req);

        // getBoolean throws ApiException unless the slot holds type code 4 when it is read.
        return req.getArgument(1).getValue().getBoolean();
    }

    /**
     * Same flow as userNameExists, against PhoneNoExists.
     */
    public boolean phoneNoExists(String phoneNo) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.PhoneNoExists");
        req.setArguments(buildPhoneNoExistsParams());

        req.getArgument(0).getValue().setText(phoneNo);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getBoolean();
    }

    public boolean emailExists(String email) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.EmailExists");
        req.setArguments(buildEmailExistsParams());

        req.getArgument(0).getValue().setText(email);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getBoolean();
    }

    public boolean versionCheck(String version) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.VersionCheck");
        req.setArguments(buildVersionCheckParams());

        req.getArgument(0).getValue().setText(version);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getBoolean();
    }

    /**
     * With no inputs, the result is argument 0.
     */
    public boolean isReferred() throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.IsReferred");
        req.setArguments(buildIsReferredParams());

        this.getSession().execute(req);

        return req.getArgument(0).getValue().getBoolean();
    }

    /**
     * catID goes through setSmallInt. A value such as 40000 makes it throw ApiException before
     * execute, so no call is made. The exception reaches the caller even though setSmallInt
     * declares no throws clause.
     */
    public String getSignByCat(int catID) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetSignByCat");
        req.setArguments(buildGetSignByCatParams());

        req.getArgument(0).getValue().setSmallInt(catID);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    /**
     * The result at slot 1 is read with getText, which requires code 26.
     */
    public String getActionStatus(String actionTitle) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetActionStatus");
        req.setArguments(buildGetActionStatusParams());

        req.getArgument(0).getValue().setText(actionTitle);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    /**
     * Handles its argument exactly like getSignByCat, including the SmallInt range check on catID.
     */
    public String getQuestionByCat(int catID) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetQuestionByCat");
        req.setArguments(buildGetQuestionByCatParams());

        req.getArgument(0).getValue().setSmallInt(catID);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    /**
     * Result-only call; the text comes back in slot 0.
     */
    public String getBookExamples() throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetBookExamples");
        req.setArguments(buildGetBookExamplesParams());

        this.getSession().execute(req);

        return req.getArgument(0).getValue().getText();
    }

    public String getVipReports() throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetVipReports");
        req.setArguments(buildGetVipReportsParams());

        this.getSession().execute(req);

        return req.getArgument(0).getValue().getText();
    }

    /**
     * The Java name is isWaskicked, but the remote name is "Waskicked2".
     */
    public boolean isWaskicked(String lastSession) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.Waskicked2");
        req.setArguments(buildIsWaskickedParams());

        req.getArgument(0).getValue().setText(lastSession);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getBoolean();
    }

    public String getLoginToken() throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetLoginToken");
        req.setArguments(buildGetLoginTokenParams());

        this.getSession().execute(req);

        return req.getArgument(0).getValue().getText();
    }

    /**
     * Parameters are written to slots 0 to 6 in descriptor order. Slots 0 to 4 are all text, so
     * swapping two of those arguments raises no error and sends each value in the other's slot.
     */
    public boolean updateUser(String reffererUserName, String name, String family, String phoneNO, String email, boolean isSendActiveCode, boolean sendByPhone) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.UpdateUser");
        req.setArguments(buildUpdateUserParams());

        req.getArgument(0).getValue().setText(reffererUserName);
        req.getArgument(1).getValue().setText(name);
        req.getArgument(2).getValue().setText(family);
        req.getArgument(3).getValue().setText(phoneNO);
        req.getArgument(4).getValue().setText(email);
        req.getArgument(5).getValue().setBoolean(isSendActiveCode);
        req.getArgument(6).getValue().setBoolean(sendByPhone);
        this.getSession().execute(req);

        // The result follows the seven inputs, at index 7.
        return req.getArgument(7).getValue().getBoolean();
    }

    public String getCategories() throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetCategories");
        req.setArguments(buildGetCategoriesParams());

        this.getSession().execute(req);

        return req.getArgument(0).getValue().getText();
    }

    public String getPlans() throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetPlans");
        req.setArguments(buildGetPlansParams());

        this.getSession().execute(req);

        return req.getArgument(0).getValue().getText();
    }

    /**
     * The four payment calls drop the "get" prefix and add "PaymentRequest" to form the remote
     * name; for example, getBazaarPayment calls "BazaarPaymentRequest".
     */
    public String getBazaarPayment(String planTitle) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.BazaarPaymentRequest");
        req.setArguments(buildGetBazaarPaymentParams());

        req.getArgument(0).getValue().setText(planTitle);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    public String getIranappsPayment(String planTitle) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.IranappsPaymentRequest");
        req.setArguments(buildGetIranappsPaymentParams());

        req.getArgument(0).getValue().setText(planTitle);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    public String getCharkhonehPayment(String planTitle) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.CharkhonehPaymentRequest");
        req.setArguments(buildGetCharkhonehPaymentParams());

        req.getArgument(0).getValue().setText(planTitle);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    public String getMyketPayment(String planTitle) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.MyketPaymentRequest");
        req.setArguments(buildGetMyketPaymentParams());

        req.getArgument(0).getValue().setText(planTitle);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    /**
     * The Boolean result is read from slot 1.
     */
    public boolean cancelPayment(String payLoad) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.CancelPayment");
        req.setArguments(buildCancelPaymentParams());

        req.getArgument(0).getValue().setText(payLoad);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getBoolean();
    }

    /**
     * payLoad goes to slot 0 and refID to slot 1, and the result is read from slot 2.
     */
    public boolean setPaymentRefId(String payLoad, String refID) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.SetPaymentRefID");
        req.setArguments(buildSetPaymentRefIdParams());

        req.getArgument(0).getValue().setText(payLoad);
        req.getArgument(1).getValue().setText(refID);

        this.getSession().execute(req);

        return req.getArgument(2).getValue().getBoolean();
    }

    public String getUserExamDates() throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetUserExamDates");
        req.setArguments(buildGetUserExamDatesParams());

        this.getSession().execute(req);

        return req.getArgument(0).getValue().getText();
    }

    public String getDataInfo() throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetDataInfo");
        req.setArguments(buildGetDataInfoParams());

        this.getSession().execute(req);

        return req.getArgument(0).getValue().getText();
    }

    /**
     * reload is written with setBoolean, which records code 4 to match the descriptor.
     */
    public String getUserStatus(boolean reload) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetUserStatus");
        req.setArguments(buildGetUserStatusParams());

        req.getArgument(0).getValue().setBoolean(reload);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    /**
     * The remote name is "GenerateNewAzmoon". The result is read with getInteger, which needs code
     * 6.
     */
    public int getGeneratedAzmoon() throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GenerateNewAzmoon");
        req.setArguments(buildGetGeneratedAzmoonParams());

        this.getSession().execute(req);

        return req.getArgument(0).getValue().getInteger();
    }

    /**
     * examID is written with setInteger, which imposes no limit beyond the int range.
     */
    public String getExamFData(int examID) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetExamFData");
        req.setArguments(buildGetExamFDataParams());

        req.getArgument(0).getValue().setInteger(examID);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    /**
     * The remote name is "SetTempAns". Arguments go to slots 0 to 2, and the Boolean result is at
     * slot 3.
     */
    public boolean setTempAnswer(String tempAnswers, int examID, int cqNO) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.SetTempAns");
        req.setArguments(buildSetTempAnsParams());

        req.getArgument(0).getValue().setText(tempAnswers);
        req.getArgument(1).getValue().setInteger(examID);
        req.getArgument(2).getValue().setInteger(cqNO);

        this.getSession().execute(req);

        return req.getArgument(3).getValue().getBoolean();
    }

    public String getTempAnswers() throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetTempAns");
        req.setArguments(buildGetTempAnswersParams());

        this.getSession().execute(req);

        return req.getArgument(0).getValue().getText();
    }

    /**
     * The remote name is "ExamSubmitGR", and the text result is at slot 2.
     */
    public String submitExamAnswer(int examID, String answered) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.ExamSubmitGR");
        req.setArguments(buildSubmitExamAnswerParams());

        req.getArgument(0).getValue().setInteger(examID);
        req.getArgument(1).getValue().setText(answered);

        this.getSession().execute(req);

        return req.getArgument(2).getValue().getText();
    }

    /**
     * The comment goes in slot 0, and the Boolean result is at slot 1.
     */
    public boolean submitComment(String comment) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.SubmitComment");
        req.setArguments(buildSubmitCommentParams());

        req.getArgument(0).getValue().setText(comment);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getBoolean();
    }

    public String getExamFDataByIndex(int examIndex) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetExamFDataByIndex");
        req.setArguments(buildGetExamFDataByIndexParams());

        req.getArgument(0).getValue().setInteger(examIndex);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    /**
     * Calls "GetExamReport1", while getExamReport below calls "GetExamReport". The two also differ
     * in the name of their input descriptor.
     */
    public String getExamReportByIndex(int examIndex) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetExamReport1");
        req.setArguments(buildGetExamReportByIndexParams());

        req.getArgument(0).getValue().setInteger(examIndex);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    /**
     * realExamIndex is written with setInteger into slot 0.
     */
    public String getExamReport(int realExamIndex) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.GetExamReport");
        req.setArguments(buildGetExamReportParams());

        req.getArgument(0).getValue().setInteger(realExamIndex);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getText();
    }

    /**
     * The remote name is "ActiveUser", and the Boolean result is at slot 1.
     */
    public boolean isActiveUser(String activeCode) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.ActiveUser");
        req.setArguments(buildIsActiveUserParams());

        req.getArgument(0).getValue().setText(activeCode);

        this.getSession().execute(req);

        return req.getArgument(1).getValue().getBoolean();
    }

    /**
     * storeID must pass setSmallInt's range check. A value such as 70000 throws after uniqueID is
     * written but before execute, so nothing is sent.
     */
    public String autoRegister(String uniqueID, int storeID) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.AutoRegister");
        req.setArguments(buildAutoRegisterParams());

        req.getArgument(0).getValue().setText(uniqueID);
        req.getArgument(1).getValue().setSmallInt(storeID);

        this.getSession().execute(req);

        return req.getArgument(2).getValue().getText();
    }

    /**
     * The remote name is "RegisterUserV3". storeID in slot 5 is range-checked as in autoRegister,
     * and the result is read from slot 7.
     */
    public boolean registerUser(String referrerUserName, String passWord, String name, String family, String phoneNO, int storeID, String email) throws ApiException {
        RpcRequest req = this.getSession().createRequest();
        req.setHttpMethod(HttpMethod.GET);
        req.setRpcName("TServerMethods1.RegisterUserV3");
        req.setArguments(buildRegisterUserParams());

        req.getArgument(0).getValue().setText(referrerUserName);
        req.getArgument(1).getValue().setText(passWord);
        req.getArgument(2).getValue().setText(name);
        req.getArgument(3).getValue().setText(family);
        req.getArgument(4).getValue().setText(phoneNO);
        req.getArgument(5).getValue().setSmallInt(storeID);
        req.getArgument(6).getValue().setText(email);

        this.getSession().execute(req);

        return req.getArgument(7).getValue().getBoolean();
    }

}
