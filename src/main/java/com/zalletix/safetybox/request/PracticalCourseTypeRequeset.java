/*
 * Fetches the PracticalCourseTypeData list and delivers it to a listener. doRequest sends only
 * ApplicationData's current user and child IDs to BASE_URL plus ACTION through an
 * AsyncTaskNetRequest, with this object as its NetCallback. requestResutl maps the returned link
 * state to a ResponseStatus, parses the body with JsonUtil on success, and records the URL,
 * parameters and body in requestInfo.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.PracticalCourseTypeData;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.net.AsyncTaskNetRequest;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.JsonUtil;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PracticalCourseTypeRequeset extends BaseRequest implements NetCallback{
    public static final String ACTION = "Practicalcourse/ListPracticalcourseType";

    /**
     * Must be set before doRequest for the result to be received; a null listener is skipped.
     */
    protected RequestListener requestListener;

    /**
     * Recreated by every doRequest, so it reflects only the latest call.
     */
    protected RequestInfo requestInfo;

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }
    
    public void doRequest(){
        requestInfo = new RequestInfo();
        ApplicationData appData = ApplicationData.getInstance();
        // The endpoint is the shared base URL with ACTION appended directly.
        String url = MyApplication.BASE_URL + ACTION;

        List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
        paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData.getUserId())));
        paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData.getChildId())));
        
        if(requestInfo != null){
            requestInfo.url = url;
            // With user 5 and child 2 this stores "[UserID=5, ChildID=2]".
            requestInfo.params = paramlist.toString();
        }
        AsyncTaskNetRequest request = new AsyncTaskNetRequest(url, paramlist, this);
        request.executeFull();
    }

    @Override
    public void requestStart() {
        
    }

    @Override
    public void requestResutl(RequestResult result) {
        // A null result is reported as netError.
        if(result == null || result.getLinkState() == RequestResult.LinkState.NetErro){
            if (requestListener != null) {
                requestListener.onRequestComplete(ResponseStatus.netError, null);
            }
        }
        if(result != null && result.getLinkState() == RequestResult.LinkState.NetUnOpne){
            if (requestListener != null) {
                requestListener.onRequestComplete(ResponseStatus.netUnOpenError, null);
            }
        }
        // Failures are reported to the listener first and then shown through RequestErrorUtil by
        // key; any other link state is handled as success.
        if (result != null && result.getLinkState() != RequestResult.LinkState.NetErro) {
            if(result.getLinkState() == RequestResult.LinkState.NetUnOpne){
                RequestErrorUtil.showRequestError("unopne_error");
            }else{
                if(requestInfo!=null){
                    requestInfo.result = result.getResultStr();
                }
                // JsonUtil's list is handed to the listener as it is.
                List<PracticalCourseTypeData> datas = JsonUtil.getPracticalCourseTypeDataJson(result.getResultStr());
                if (requestListener != null) {
                    requestListener.onRequestComplete(ResponseStatus.success, datas);
                }
            }
        } else {
            RequestErrorUtil.showRequestError("net_error");
        }
    }

    /**
     * Both error states pass a null list.
     */
    public enum ResponseStatus {
        success, netUnOpenError, netError;
    }
    
    public interface RequestListener {
        void onRequestComplete(ResponseStatus responseStatus, List<PracticalCourseTypeData> list);
    }
}
