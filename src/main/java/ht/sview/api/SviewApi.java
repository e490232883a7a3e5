/*
 * Turns server operations into static calls: nearly every public method packs its arguments into a
 * fresh RequestParams and hands it to newLoggedCall, which builds a form request, enqueues it
 * through HttpUtil and logs the URL and parameters. Replies reach the caller's ResultListener
 * through a CallbackHolder wrapped in a JsonResponseCallback. fetchByMd5 instead passes a raw
 * OkHttp Callback through newLoggedOkCall, and newCallWithParams returns a Call built with no
 * callback at all. The class holds no fields, so calls share no state and need no set order. Apart
 * from newCallWithParams, the public methods return void and drop the Call, so results arrive only
 * through the listener or callback.
 */
package ht.sview.api;

import android.text.TextUtils;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.http.HttpUtil;
import ht.sview.net.callback.CallbackHolder;
import ht.sview.net.callback.ResultListener;
import ht.sview.net.request.RequestBuilder;
import ht.sview.net.request.RequestParams;
import ht.sview.net.response.JsonResponseCallback;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class SviewApi {

        /**
         * 创建一个Get网络请求Call
         * @param url 请求地址
         * @param params 请求参数
         */
        private static Call newCall(String url, RequestParams params, CallbackHolder holder){
            // Builds a GET request rather than the form request the logged helpers use, and
            // enqueues it at once. The JsonResponseCallback reports the outcome to the holder's
            // listener, and nothing is logged.
            return HttpUtil.enqueue(RequestBuilder.buildGetRequest(url, params), new JsonResponseCallback(holder));
        }

        private static Call newLoggedCall(String url, RequestParams params, CallbackHolder holder) {
            // The JsonResponseCallback wraps the holder, so the caller's ResultListener receives
            // the parsed result or the failure. Nearly every public method in this class ends
            // here, and each one discards the returned Call.
            Call call = HttpUtil.enqueue(RequestBuilder.buildFormRequest(url, params), new JsonResponseCallback(holder));
            // The notNull check keeps toString from being called on the null params that
            // fetchDefaultModels passes; such a request logs an empty parameter string. The log
            // uses the error level for ordinary request tracing.
            Log.e("request url-> " + url + "  params->", UIHelper.notNull(params) ? params.toString() : "");
            return call;
        }

    private static Call newLoggedOkCall(String url, RequestParams params, Callback callback) {
            // Sends the same form request and writes the same log as newLoggedCall. The caller's
            // OkHttp Callback gets the raw Response with no JSON wrapper, so reading the body is
            // left to that callback.
            Call call = HttpUtil.enqueue(RequestBuilder.buildFormRequest(url, params), callback);
            Log.e("request url-> " + url + "  params->", UIHelper.notNull(params) ? params.toString() : "");
            return call;
        }


        /**
         * 传递Map的get请求
         */
        public static Call newCallWithParams(String url, ConcurrentHashMap<String, String> params, long camera_id) throws IOException {
            // The caller's map becomes the params' urlParams by reference, not by copy. Being a
            // ConcurrentHashMap, it cannot hold null keys or values.
            RequestParams p = new RequestParams();
            p.urlParams = params;
            // Unlike the other helpers, this passes no callback and logs nothing. The returned
            // Call is left for the caller to run or enqueue.
            return HttpUtil.newCall(RequestBuilder.buildGetRequest(url, p));
        }

        /**
         * Sends the folder to list under parentfolderid and the order field under orderby.
         * ordertype is always sent as 1.
         */
        public static void listFiles(String onlineId, String filefolderId, String searchText, String order, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId);
            params.addUrlParam("parentfolderid", filefolderId);
            params.addUrlParam("orderby", order);
            params.addUrlParam("ordertype", "1");
            // TextUtils.isEmpty treats null and "" alike, so the searchcontent key is left off
            // entirely rather than sent blank.
            if (!TextUtils.isEmpty(searchText)) {
                params.addUrlParam("searchcontent", searchText);
            }
            SviewApi.newLoggedCall("https://server.example/v5/service/userspace/files", params, new CallbackHolder(listener));
        }

        /**
         * Sends the file's md5, size, name, target folder and tags. Every key is added whatever
         * its value, and the calls chain because addUrlParam returns the same params.
         */
        public static void addFileReference(String onlineId, String folderId, String md5, String fileSize, String fileName, String tag, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("md5", md5)
                    .addUrlParam("filesize", fileSize)
                    .addUrlParam("filename", fileName)
                    .addUrlParam("folderid", folderId)
                    .addUrlParam("tags", tag);
            newLoggedCall("https://server.example/v5/service/userspace/files/reference", params, new CallbackHolder(listener));

        }

        /**
         * Sends the new name under name. renameFile, by contrast, uses the userfileid and newname
         * keys for the same kind of change.
         */
        public static void renameFolder(String onlineId, String folderId, String newName, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("folderid", folderId)
                    .addUrlParam("name", newName);
            newLoggedCall("https://server.example/v5/service/userspace/folders/rename", params, new CallbackHolder(listener));
        }

        /**
         * 移动文件
         * @param onlineId 用户id
         * @param moveToId 移动到
         * @param fileIds 文件id,多个以逗号分割
         * @param folderIds 文件夹id,多个以逗号分割
         */
        public static void moveFiles(String onlineId, String moveToId, String fileIds, String folderIds, ResultListener listener){
            // Files and folders move in a single request. Each id list goes as one string that the
            // caller has already joined, for example files "12,15". The destination goes under
            // targetfolderid.
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("targetfolderid", moveToId)
                    .addUrlParam("files", fileIds)
                    .addUrlParam("folders", folderIds);
            newLoggedCall("https://server.example/v5/service/userspace/files/move", params, new CallbackHolder(listener));
        }

        public static void renameFile(String onlineId, String fileId, String newName, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("userfileid", fileId)
                    .addUrlParam("newname", newName);
            newLoggedCall("https://server.example/v5/service/userspace/files/rename", params, new CallbackHolder(listener));
        }

        /**
         * The new folder goes under parentFolderId through the parentfolderid key, the same key
         * listFiles uses for the folder it lists.
         */
        public static void createFolder(String onlineId, String parentFolderId, String folderName, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("parentfolderid", parentFolderId)
                    .addUrlParam("name", folderName);
            newLoggedCall("https://server.example/v5/service/userspace/folders/create", params, new CallbackHolder(listener));
        }

        /**
         * As in moveFiles, file and folder ids arrive as joined strings, so one call can remove
         * both kinds at once.
         */
        public static void removeFiles(String onlineID, String fileIds, String folderIds, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineID)
                    .addUrlParam("files", fileIds)
                    .addUrlParam("folders", folderIds);
            newLoggedCall("https://server.example/v5/service/userspace/files/remove", params, new CallbackHolder(listener));
        }

        /**
         * version is fixed at 2.0 for every task added here; no other convert call in this class
         * sends a version.
         */
        public static void addConvertTask(String onlineId, String userFileId, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("userfileid", userFileId)
                    .addUrlParam("version", "2.0");
            newLoggedCall("https://server.example/v5/service/convert/task/add", params, new CallbackHolder(listener));
        }

        /**
         * The argument named offset is sent as pagesize and pageNum as pageno, so pageNum "2" with
         * offset "20" goes out as pageno=2 and pagesize=20. searchtext is always sent, even when
         * empty, unlike the optional search in listFiles.
         */
        public static void listMaterials(String onlineId, String pageNum, String offset, String searchText, String type, String typeId, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("pageno", pageNum)
                    .addUrlParam("pagesize", offset)
                    .addUrlParam("searchtext", searchText)
                    .addUrlParam("type", type)
                    .addUrlParam("typeid", typeId);
            newLoggedCall("https://server.example/service/material/getmaterial", params, new CallbackHolder(listener));
        }

        public static void deleteConvertTask(String onlineId, String taskId, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("taskid", taskId);
            newLoggedCall("https://server.example/v5/service/convert/task/delete", params, new CallbackHolder(listener));
        }

        public static void checkConverted(String onlineId, String userFileId, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("userfileid", userFileId);
            newLoggedCall("https://server.example/v5/service/convert/task/isConverted", params, new CallbackHolder(listener));
        }

        public static void stopConvertTask(String onlineId, String taskId, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("taskid", taskId );
            newLoggedCall("https://server.example/v5/service/convert/task/stop", params, new CallbackHolder(listener));
        }

        /**
         * Sends both the task id and the user file id, while stopConvertTask and deleteConvertTask
         * send only the task id.
         */
        public static void reconvertTask(String onlineId, String taskId, String userFileId, ResultListener listener){
            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("userfileid", userFileId)
                    .addUrlParam("taskid", taskId);
            newLoggedCall("https://server.example/v5/service/convert/task/reconvert", params, new CallbackHolder(listener));
        }

    /**
     * Asks about one task; getConvertStatuses sends several task ids in one request.
     */
    public static void getConvertStatus(String onlineId, String taskId, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("taskid", taskId);
        newLoggedCall("https://server.example/v5/service/convert/task/status", params, new CallbackHolder(listener));
    }

    /**
     * The only method that takes a raw OkHttp Callback, so its reply skips JsonResponseCallback.
     * Its URL comes from ApiUrls rather than a literal.
     */
    public static void fetchByMd5(String onlineId, String md5, Callback callback){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("md5", md5);
        newLoggedOkCall(ApiUrls.v5ShareIsExistImageUrl, params, callback);

    }

    /**
     * Sends the same two keys as fetchByMd5 to a different endpoint, with the reply going through
     * the usual JSON listener path.
     */
    public static void getQrCode(String onlineId, String md5, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("md5", md5);
        newLoggedCall("https://server.example/myspace/mymodel/viewqr", params, new CallbackHolder(listener));

    }


    /**
     * offset 0 with pagesize Integer.MAX_VALUE, sent as the text "2147483647", asks for every task
     * from the start in one page, so no paging is done on this side.
     */
    public static void listConvertTasks(String onlineId, String searchText, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("offset", "0")
                .addUrlParam("pagesize", String.valueOf(Integer.MAX_VALUE));

        if(!TextUtils.isEmpty(searchText)){

            params.addUrlParam("searchtext", searchText);
        }
        newLoggedCall("https://server.example/v5/service/convert/task/list", params, new CallbackHolder(listener));

    }

    /**
     * Uses the same all-in-one paging and optional search as listConvertTasks, against the
     * converted-tasks endpoint.
     */
    public static void listConvertedTasks(String onlineId, String searchText, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("offset", "0")
                .addUrlParam("pagesize", String.valueOf(Integer.MAX_VALUE));

        if(!TextUtils.isEmpty(searchText)){

            params.addUrlParam("searchtext", searchText);
        }
        newLoggedCall("https://server.example/v5/service/convert/task/converted", params, new CallbackHolder(listener));
    }

    /**
     * get convert tasks for mobile
     */
    public static void listMobileConvertTasks(String onlineId, String searchText, ResultListener listener){

        // Sends no offset or pagesize, unlike the two list methods above; only the user id and the
        // optional search go out.
        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId);

        if(!TextUtils.isEmpty(searchText)){

            params.addUrlParam("searchtext", searchText);
        }
        newLoggedCall("https://server.example/v5/service/convert/task/mobileList", params, new CallbackHolder(listener));
    }

    /**
     * Acts on all of the user's tasks at once, so only the user id is sent; stopAllConvertTasks
     * below has the same shape.
     */
    public static void convertAllTasks(String onlineId, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId);
        newLoggedCall("https://server.example/v5/service/convert/task/convertAll", params, new CallbackHolder(listener));

    }

    public static void stopAllConvertTasks(String onlineId, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId);
        newLoggedCall("https://server.example/v5/service/convert/task/stopAll", params, new CallbackHolder(listener));

    }
    
    public static void getConvertTaskInfo(String onlineId, String taskId, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("taskid", taskId);
        newLoggedCall("https://server.example/v5/service/convert/task/info", params, new CallbackHolder(listener));
        
    }

    /**
     * Sends the same two keys as getConvertTaskInfo; only the endpoint differs.
     */
    public static void topConvertTask(String onlineId, String taskId, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("taskid", taskId);
        newLoggedCall("https://server.example/v5/service/convert/task/top", params, new CallbackHolder(listener));

    }

    /**
     * Although it sits among the convert calls, it posts to the userspace files endpoint, keyed by
     * the user file id.
     */
    public static void unzipFile(String onlineId, String userFileId, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("userfileid", userFileId);
        newLoggedCall("https://server.example/v5/service/userspace/files/unzip", params, new CallbackHolder(listener));

    }

	/**
	 * tastIds is a single string sent under tasks, so the caller joins several ids before the
	 * call.
	 */
	public static void getConvertStatuses(String onlineId, String tastIds, ResultListener listener){

            RequestParams params = new RequestParams();
            params.addUrlParam("onlineid", onlineId)
                    .addUrlParam("tasks", tastIds);
            newLoggedCall("https://server.example/v5/service/convert/task/allStatus", params, new CallbackHolder(listener));
        }

    /**
     * 记录列表
     * @param onlineId  用户id
     * @param pageNum 页数 表示第几页
     * @param limit 每次请求多少条
     */
    public static void listRecords(String onlineId, int pageNum, String limit, ResultListener listener){
        // pageNum is an int turned into text by concatenation, so 3 becomes "3", while limit
        // already arrives as a string.
        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("limit", limit)
                .addUrlParam("pagenum", pageNum + "");

        newLoggedCall("https://server.example/v5/service/record/list", params, new CallbackHolder(listener));
    }

    /**
     * 查询消息内容
     */
    public static void getNotificationInfo(String onlineId, String msgId, ResultListener listener) {
        // Sends the message id under messageid, while markRecordsRead and removeRecords send
        // theirs under the plural key ids.
        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("messageid", msgId);

        newLoggedCall("https://server.example/v5/service/notification/info", params, new CallbackHolder(listener));
    }

    /**
     * 标识消息为已读
     */
    public static void markRecordsRead(String onlineId, String msgId,  ResultListener listener) {
        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("ids", msgId);

        newLoggedCall("https://server.example/v5/service/record/changeToRead", params, new CallbackHolder(listener));
    }


    /**
     * Needs only the user id; the count comes back through the listener.
     */
    public static void getUnreadRecordCount(String onlineId, ResultListener listener) {
        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId);

        newLoggedCall("https://server.example/v5/service/record/unReadCount", params, new CallbackHolder(listener));
    }
    
    public static void removeRecords(String onlineId, String ids, ResultListener listener){
        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("ids", ids);

        newLoggedCall("https://server.example/v5/service/record/remove", params, new CallbackHolder(listener));
    }

    /**
     * Unlike every other method here, it adds its three values through addFile, boxed as Integer,
     * not through addUrlParam.
     */
    public static void listModels(int pageNum, int pageSize, int type, ResultListener listener){

        RequestParams params = new RequestParams();
        try {

            params.addFile("pagenum", Integer.valueOf(pageNum));
            params.addFile("pageRecorders", Integer.valueOf(pageSize));
            params.addFile("type", Integer.valueOf(type));
            newLoggedCall("https://server.example/service/models", params, new CallbackHolder(listener));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void getUserInfo(String onlineId, ResultListener listener){

        RequestParams params = new RequestParams();
        // This endpoint takes the user id under online_id with an underscore, as the friend calls
        // do, while most calls use onlineid.
        params.addUrlParam("online_id", onlineId);
        newLoggedCall("https://server.example/service/user/getinfo", params, new CallbackHolder(listener));
    }


    /**
     * The list is bounded by sn_min and sn_max. A null or empty targetUserId goes out as the
     * literal "all", so that key is never blank. searchcontent is sent even when empty.
     */
    public static void listShares(String onlineId, String minsn, String maxsn, String limit, String targetUserId, String searchContent, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("sn_min", minsn)
                .addUrlParam("sn_max", maxsn)
                .addUrlParam("targetuserid", TextUtils.isEmpty(targetUserId) ? "all" : targetUserId)
                .addUrlParam("limit", limit)
                .addUrlParam("searchcontent", searchContent);

        newLoggedCall("https://server.example/v5/service/share/list", params, new CallbackHolder(listener));
    }


    public static void removeShare(String onlineid, String shareId, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineid)
                .addUrlParam("shareid", shareId);
        newLoggedCall("https://server.example/v5/service/share/remove", params, new CallbackHolder(listener));

    }

    /**
     * All other keys are added unconditionally. userids is left off only when null, so an empty
     * string is still sent, which differs from the isEmpty checks elsewhere.
     */
    public static void addShare(String onlineId, String showType, String userIds, String userFileId, String title, String des, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("showtype", showType)
                .addUrlParam("userfileid", userFileId)
                .addUrlParam("title", title)
                .addUrlParam("des", des);

        if(userIds != null){

            params.addUrlParam("userids", userIds);
        }

        newLoggedCall("https://server.example/v5/service/share/add", params, new CallbackHolder(listener));

    }
    /**
     * @param onlineId  自己的用户id
     * @param targetUserId  对方用户id
     */
    public static void fetchUserInfo(String onlineId, String targetUserId,  ResultListener listener){

        // With an empty or null onlineId nothing is sent and the listener is never called, so a
        // caller waiting on it gets no callback. Without targetUserId, only the caller's own id
        // goes out.
        if (!TextUtils.isEmpty(onlineId)) {
            RequestParams params =  new RequestParams()
                    .addUrlParam("onlineid", onlineId);

            if(!TextUtils.isEmpty(targetUserId)){

                params.addUrlParam("userid", targetUserId);
            }

            newLoggedCall("https://server.example/v5/service/user/info", params, new CallbackHolder(listener));
        }
    }
    
    public static void fetchLaunchUserInfo(String onlineId, String targetUserId,  ResultListener listener){
            
            
            // Uses the same endpoint as fetchUserInfo plus launch=1. There is no guard on onlineId
            // here, so the request is sent even when it is empty.
            RequestParams params =  new RequestParams()
                    .addUrlParam("onlineid", onlineId)
                    .addUrlParam("launch", "1");
            
            if(!TextUtils.isEmpty(targetUserId)){
                
                params.addUrlParam("userid", targetUserId);
            }
            
            newLoggedCall("https://server.example/v5/service/user/info", params, new CallbackHolder(listener));
      
    }

    public static void addComment(String onlineId, String content, String shareId, String parentComId, ResultListener listener){

        // Every key is added whatever its value, parentcomid included, so the caller decides what
        // goes into that field.
        newLoggedCall("https://server.example/v5/service/comment/add",new RequestParams()
                .addUrlParam("onlineid", onlineId)
                .addUrlParam("content", content)
                .addUrlParam("shareid", shareId)
                .addUrlParam("parentcomid", parentComId), new CallbackHolder(listener));

    }

    public static void removeComment(String onlineId, String comId, ResultListener listener){

        newLoggedCall("https://server.example/v5/service/comment/remove", new RequestParams()
                .addUrlParam("onlineid", onlineId)
                .addUrlParam("commentid", comId), new CallbackHolder(listener));

    }

    public static void toggleLike(String onlineId, String shareId, boolean remove, ResultListener listener){

        // remove picks the endpoint: true posts to the like-removal path and false to the
        // like-adding path. Both get the same two keys.
        newLoggedCall(remove ?  "https://server.example/v5/service/like/remove" : "https://server.example/v5/service/like/add", new RequestParams()
                .addUrlParam("onlineid", onlineId)
                .addUrlParam("shareid", shareId), new CallbackHolder(listener));
    }

    public static void applyFriend(String onlineId, String friendUserId, String applyType, String content, String name, ResultListener listener){

        // Uses the underscore keys online_id, friend_user_id and apply_type. content and name are
        // added only when non-empty.
        RequestParams params = new RequestParams();
        params.addUrlParam("online_id", onlineId);
        params.addUrlParam("friend_user_id", friendUserId);
        params.addUrlParam("apply_type", applyType);
        if (!TextUtils.isEmpty(content)) {
            params.addUrlParam("content", content);
        }
        if (!TextUtils.isEmpty(name)) {
            params.addUrlParam("name", name);
        }

        newLoggedCall("https://server.example/service/userspace/friends/apply", params, new CallbackHolder(listener));
    }

    public static void removeFriend(String onlineId, String friendUserId, ResultListener listener){

        RequestParams params = new RequestParams();
        params.addUrlParam("online_id", onlineId);
        params.addUrlParam("friend_user_id", friendUserId);
        newLoggedCall("https://server.example/service/userspace/friends/remove", params, new CallbackHolder(listener));
    }

    public static void listComments(String limit, String pageNum, String shareId, ResultListener listener){
        // Sends no user id: the share id alone selects the comments, paged by limit and pagenum.
        // listLikes below uses the same three keys.
        RequestParams params = new RequestParams();
        params.addUrlParam("shareid", shareId)
                .addUrlParam("limit", limit)
                .addUrlParam("pagenum", pageNum);

        newLoggedCall("https://server.example/v5/service/comment/list", params, new CallbackHolder(listener));
    }

    public static void listLikes(String limit, String pageNum, String shareId, ResultListener listener){
        RequestParams params = new RequestParams();
        params.addUrlParam("shareid", shareId)
                .addUrlParam("limit", limit)
                .addUrlParam("pagenum", pageNum);

        newLoggedCall("https://server.example/v5/service/like/list", params, new CallbackHolder(listener));
    }

    public static void listMarquees(String onlineId, String customType, ResultListener listener){
        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId).addUrlParam("customtype", customType);
        newLoggedCall("https://server.example/service/set/marquee/list", params, new CallbackHolder(listener));
    }
    public static void getPropa(String onlineId, String fromType, String type, String versionCode, ResultListener listener){

        RequestParams params = new RequestParams();
        // fromtype, type and versioncode are passed through exactly as given, with none fixed
        // here, unlike listGoods.
        params.addUrlParam("onlineid", onlineId).addUrlParam("fromtype", fromType).addUrlParam("type", type).addUrlParam("versioncode", versionCode);
        newLoggedCall("https://server.example/v5/service/propa", params, new CallbackHolder(listener));
    }
    
    public static void getShareInfo(String onlineId, String userFileId, ResultListener listener){
        // The argument named userFileId is sent as shareid, so callers must pass a share id here.
        newLoggedCall("https://server.example/v5/service/share/info", new RequestParams()
                .addUrlParam("onlineid", onlineId)
                .addUrlParam("shareid", userFileId), new CallbackHolder(listener));
    }
    
    
    public static void listHistory(String onlineId, String type, String limit, String pagenNum, String id, ResultListener listener){
            
            // The optional id is sent under the date key only when it is non-null; an empty string
            // is still sent.
            RequestParams params = new RequestParams()
                    .addUrlParam("onlineid", onlineId)
                    .addUrlParam("type", type)
                    .addUrlParam("limit", limit)
                    .addUrlParam("pagenum", pagenNum);
            
            if(id != null){
                
                params.addUrlParam("date", id);
            }
            
            newLoggedCall("https://server.example/service/history/list", params, new CallbackHolder(listener));
    }
    
    public static void addHistory(String onlineid, String type, String md5, String name, String url, ResultListener listener){
            
            // The url argument is sent under desc, and updateHistory does the same, so both fill
            // that field the same way.
            newLoggedCall("https://server.example/service/history/add", new RequestParams()
                    .addUrlParam("onlineid", onlineid)
                    .addUrlParam("type", type)
                    .addUrlParam("md5", md5)
                    .addUrlParam("name", name)
                    .addUrlParam("desc", url), new CallbackHolder(listener));
    }
    
    public static void updateHistory(String onlineid, String historyId, String type, String name, String url, ResultListener listener){
            
            // Picks the entry by historyid and, unlike addHistory, sends no md5.
            newLoggedCall("https://server.example/service/history/update", new RequestParams()
                    .addUrlParam("onlineid", onlineid)
                    .addUrlParam("historyid", historyId)
                    .addUrlParam("type", type)
                    .addUrlParam("name", name)
                    .addUrlParam("desc", url), new CallbackHolder(listener));
    }
    
    public static void removeHistory(String onlineid, String historyIds, ResultListener listener){
            // historyIds goes out as one string under historyids, so several ids are joined by the
            // caller.
            newLoggedCall("https://server.example/service/history/remove", new RequestParams()
                    .addUrlParam("onlineid", onlineid)
                    .addUrlParam("historyids", historyIds), new CallbackHolder(listener));
    }
    
    /**
     * 商品列表
     */
    public static void listGoods(String onlineId, String type, ResultListener listener){

        // test and fromtype are fixed at 0 on every call; only the user and the type vary.
        newLoggedCall("https://server.example/service/goods/list", new RequestParams()
                .addUrlParam("onlineid", onlineId)
                .addUrlParam("test", "0")
                .addUrlParam("fromtype", "0")
                .addUrlParam("type", type), new CallbackHolder(listener));
    }
    
    
    /**
     * 订单列表
     * @param onlineId  用户id
     * @param offset    从第几个开始
     * @param pageSize  每次请求多少个
     * @param state  订单状态
     * @param isInvoice 是否已开发票
     */
    public static void listOrders(String onlineId, String offset, String pageSize, String state, String isInvoice, ResultListener listener){

        // All five filters are sent as given. Per the method's doc, offset counts items from the
        // start, not pages.
        newLoggedCall("https://server.example/service/order/list", new RequestParams()
                .addUrlParam("onlineid", onlineId)
                .addUrlParam("offset", offset)
                .addUrlParam("pagesize", pageSize)
                .addUrlParam("state", state)
                .addUrlParam("isinvoice", isInvoice), new CallbackHolder(listener));
    }


    /**
     * 生成支付订单
     */
    public static void createPayOrder(String totalFee, ResultListener listener){

        // Sends only the amount, with no user id, to the URL held in ApiUrls.aliAppPayUrl.
        RequestParams params = new RequestParams().addUrlParam("totalfee", totalFee);
        newLoggedCall(ApiUrls.aliAppPayUrl, params, new CallbackHolder(listener));

    }

    public static void submitGoodsOrder(String onlineId, String goodsCount, String goodsNo, String orderNo, ResultListener listener){

        RequestParams params = new RequestParams().addUrlParam("onlineid", onlineId).addUrlParam("goodscount", goodsCount);

        // UIHelper.notNull must pass for goodsNo or orderNo. When one passes, both keys are added
        // with whatever values were given. When neither does, only an error log is written and the
        // listener is never called.
        if(UIHelper.notNull(goodsNo) || UIHelper.notNull(orderNo)){

            params.addUrlParam("goodsno", goodsNo).addUrlParam("orderno", orderNo);
            newLoggedCall(ApiUrls.aliAppPayAltUrl, params, new CallbackHolder(listener));
        }else {
            Log.e("HttpCenter:", "goodsNo and orderNo is null");
        }
    }

    public static void payGoodsOrder(String onlineid, String goodscount, String goodsId, String orderNo, String total_fee, ResultListener listener){

        // totalfee, the user and the count are added before the guard. The guard is the same as in
        // submitGoodsOrder, but with neither id nothing is sent or logged and the listener hears
        // nothing.
        RequestParams params = new RequestParams().addUrlParam("onlineid", onlineid).addUrlParam("totalfee", total_fee).addUrlParam("goodscount", goodscount);

        if (UIHelper.notNull(goodsId) || UIHelper.notNull(orderNo)) {
            params.addUrlParam("goodsno", goodsId).addUrlParam("orderno", orderNo);
            newLoggedCall(ApiUrls.wxAppPayUrl, params,  new CallbackHolder(listener));
        }

    }

    public static void queryGoodsOrder(String onlineid, String goodscount, String goodsId, String orderNo, ResultListener listener) {

        RequestParams params = new RequestParams().addUrlParam("onlineid", onlineid).addUrlParam("goodscount", goodscount);
        // The same either-id guard as the two methods above decides whether a request is made at
        // all.
        if (UIHelper.notNull(goodsId) || UIHelper.notNull(orderNo)) {
            params.addUrlParam("goodsno", goodsId).addUrlParam("orderno", orderNo);
            newLoggedCall(ApiUrls.wxAppPayAltUrl, params, new CallbackHolder(listener));
        } else {
            try {
                // The exception is created and caught on the spot only to print a stack trace.
                // Nothing reaches the caller, and the listener is not called.
                throw new Exception("the orderno and goodsno is null!!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void getGoodsInfo(String onlineId, String goodsId, ResultListener listener){

        // fromtype is fixed at 0. The goods id goes under goodno, without the s the order calls
        // use in goodsno.
        RequestParams params = new RequestParams()
                .addUrlParam("onlineid", onlineId)
                .addUrlParam("fromtype", "0")
                .addUrlParam("goodno", goodsId);
        newLoggedCall(ApiUrls.goodsPriceUrl, params, new CallbackHolder(listener));

    }

    public static void getOrderByNo(String orderNo, ResultListener listener) {

        // Only the order number is sent, with no user id, to the URL in ApiUrls.wxAppPayQueryUrl.
        RequestParams params = new RequestParams().addUrlParam("orderno", orderNo);
        newLoggedCall(ApiUrls.wxAppPayQueryUrl, params, new CallbackHolder(listener));
    }

    /**
     * paypal
     */
    public static void payPaypalNotify(String onlineId, String paymentId, String goodsNo, ResultListener listener){

        // Reports the payment id with the user and the goods; the goods id again uses the goodno
        // key.
        newLoggedCall("https://server.example/service/pay/paypalAppPayNotify", new RequestParams().addUrlParam("paymentid", paymentId)
                .addUrlParam("onlineid", onlineId).addUrlParam("goodno", goodsNo), new CallbackHolder(listener));
    }


    public static void queryAliPayOrder(String orderNo, ResultListener listener){
        newLoggedCall("https://server.example/service/pay/aliAppPayQuery", new RequestParams().addUrlParam("orderno", orderNo), new CallbackHolder(listener));
    }

    public static void getOrderInfo(String onlineId, String orderno, ResultListener listener){

        // Sends the user id and the order number to the URL held in ApiUrls.orderRemoveUrl.
        RequestParams params = new RequestParams().addUrlParam("onlineid", onlineId).addUrlParam("orderno", orderno);

        newLoggedCall(ApiUrls.orderRemoveUrl, params, new CallbackHolder(listener));

    }

    public static void backstageConvertTask(String onlineId, String taskId, ResultListener listener){

        // Sends the same user and task keys as cancelConvertTask below; only the endpoint differs.
        newLoggedCall("https://server.example/v5/service/convert/task/backstageConvert", new RequestParams().addUrlParam("onlineid", onlineId)
                .addUrlParam("taskid", taskId), new CallbackHolder(listener));

    }
    
    public static void cancelConvertTask(String onlineId, String taskId, ResultListener listener){
        
        RequestParams params = new RequestParams();
        params.addUrlParam("onlineid", onlineId)
                .addUrlParam("taskid", taskId);
        newLoggedCall("https://server.example/v5/service/convert/task/cancel", params, new CallbackHolder(listener));
    }


    public static void fetchDefaultModels(ResultListener listener){

        // Passes null params, so no parameters are attached, and the log guard in newLoggedCall
        // prints an empty string for them.
        newLoggedCall(ApiUrls.tagsListUrl, null, new CallbackHolder(listener));

    }

    public static void queryModel(String modelId, String userFileId, ResultListener listener){

        // When neither id is given, the params are built and dropped, and the listener is never
        // called.
        RequestParams params = new RequestParams();
        // only sent when at least one of the ids is given
        if (UIHelper.notNull(modelId) || UIHelper.notNull(userFileId)) {
            // Both keys go out even when only one of the two ids was given.
            params.addUrlParam("modelid", modelId).addUrlParam("userfileid", userFileId);
            newLoggedCall(ApiUrls.modelTagsUrl, params, new CallbackHolder(listener));
        }
    }

    /**
     * tags goes as a single string alongside the user, model and user file ids, to the URL in
     * ApiUrls.tagsSaveUrl.
     */
    public static void updateFileTags(String onlineId, String modelId, String userFileId, String tags, ResultListener listener){

        // modelid is passed as the modelId the caller gives.
        RequestParams params = new RequestParams().addUrlParam("onlineid", onlineId).addUrlParam("modelid", modelId).addUrlParam("userfileid", userFileId).addUrlParam("tags", tags);
        newLoggedCall(ApiUrls.tagsSaveUrl, params, new CallbackHolder(listener));
    }

    public static void checkVersion(String onlineid, String versionCode, String fromtype, ResultListener listener) {

        // Sends the user, the version code and fromtype to the URL in ApiUrls.questUrl, and the
        // reply reaches the listener as in the other calls.
        RequestParams params = new RequestParams().addUrlParam("onlineid", onlineid).addUrlParam("versioncode", versionCode).addUrlParam("fromtype", fromtype);

        newLoggedCall(ApiUrls.questUrl, params, new CallbackHolder(listener));

    }


}
