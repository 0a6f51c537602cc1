/*
 * Common base for push-service HTTP entities. The constructor stores the parser and context, then
 * calls initHttpHeader and init, so each subclass builds its URL during construction. The request
 * body is the request object formatted as XML. The reply is parsed and passed to the listener
 * through onReceive or onFail.
 */
package cn.evledex.pns.http.entity;

import android.content.Context;

import cn.evledex.net.http.entity.HttpEntity;
import cn.evledex.net.http.entity.ResultListener;
import cn.evledex.net.http.parser.ResultParser;
import cn.evledex.net.http.data.ResultData;
import cn.evledex.pns.http.request.IContentRequest;

public abstract class BaseEntity extends HttpEntity {

    static final String TAG = BaseEntity.class.getSimpleName();
    public static final String RETURN_CODE = "code";
    public static final String RETURN_CODE_SUCCESS = "S_OK";
    public static final String RETURN_ERROR_MSG = "summary";

    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_BADDATAFORMAT = "响应数据解析类型不支持";
    public static final String ERROR_BADRETURNDATA = "获取数据错误";

    protected Context mContext;
    protected IContentRequest requestObj;
    public ResultParser<? extends ResultData> mParser = null;
    public ResultData mResult = null;

    public Object mRequestTag;

    public BaseEntity(Context ctx,ResultParser<? extends ResultData> parser,
                      ResultListener callback){
        super(callback);

        this.mParser = parser;
        this.mContext = ctx;

        initHttpHeader();
        // init runs inside this constructor, before any subclass field initializers, so a
        // subclass's init may use only mContext and inherited fields.
        init();
    }
    protected abstract void init();
    @Override
    protected void initHttpHeader() {
    }
    /**
     * Returns the current time in milliseconds as a string. Subclasses use one such value both as
     * t and as the input to sign.
     */
    protected String getCguid(){
        return String.valueOf(System.currentTimeMillis());
    }

    @Override
    public String getSendData() {
        String body = null;
        if (requestObj != null) {
            try {
                // Any exception while formatting yields a null body, as does an unset request
                // object.
                body = requestObj.fmtRequestToXmlString();
            } catch (Exception e) {
            }
        }
        return body;
    }

    @Override
    public void decodeReceiveData(String result) {
        // Code 998 means a null reply. Code 999 covers a missing parser, any parse exception, and
        // any exception thrown from onReceive, since that call is inside the same try.
        if (result == null) {
            onFail(998, ERROR_BADRETURNDATA);
        } else {
            try {
                System.out.print("responses: " + result);
                if (mParser == null) {
                    throw new Exception("Parser is null.");
                }
                mResult = mParser.parse(result);
                onReceive(mResult);

            } catch (Exception e) {
                onFail(999, ERROR_BADDATAFORMAT);
            }
        }
    }
    public String getUrl() {
        return url;
    }

    public IContentRequest getRequestObj() {
        return requestObj;
    }

    public void setRequestObj(IContentRequest requestObj) {
        this.requestObj = requestObj;
    }
}
