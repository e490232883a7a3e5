/*
 * Holds the app's server endpoint addresses, plus two HTTP method names, as public static strings
 * that request code reads directly; nothing here builds or sends a request. Most addresses share
 * one host. Some are written out in full and some are built by concatenating baseUrl. A newer
 * family carries a v5 path segment beside older unversioned endpoints for the same areas (files,
 * folders, shares, likes, comments, convert tasks). Fields marked final are compile-time
 * constants, while the non-final ones are ordinary mutable statics that any code can reassign
 * while the app runs.
 */
package ht.sview.api;

/**
 * Has only static members and the implicit public constructor, so an instance carries no state of
 * its own; fields are meant to be read through the class name.
 */
public class ApiUrls {

    /**
     * Not final, so it can be replaced at runtime. It starts out equal to the address that
     * modelsUrl builds from baseUrl, and the two differ only once this one is reassigned.
     */
    public static String modelListUrl = "https://app.example/service/models";

    /**
     * 获取支付宝 App 支付相关信息
     */
    public static String aliAppPayUrl = "https://app.example/service/pay/aliAppPay";

    /**
     * Starts with exactly the same address as aliAppPayUrl. Both fields are non-final, so they
     * stay equal only until one of them is reassigned.
     */
    public static String aliAppPayAltUrl = "https://app.example/service/pay/aliAppPay";

    /**
     * 获取微信 App 支付相关信息
     */
    public static String wxAppPayUrl = "https://app.example/service/pay/wxAppPay";

    /**
     * Starts with exactly the same address as wxAppPayUrl, and like it is non-final, so the pair
     * stays equal only while neither is reassigned.
     */
    public static String wxAppPayAltUrl = "https://app.example/service/pay/wxAppPay";

    /**
     * 查询微信交易状态
     */
    public static String wxAppPayQueryUrl = "https://app.example/service/pay/wxAppPayQuery";

    /**
     * Non-final like the pay entries above, unlike the final order, goods and history entries that
     * follow.
     */
    public static String orderRemoveUrl = "https://app.example/service/order/remove";

    /**
     * From here the order, goods and history endpoints are final String constants, so the compiler
     * copies their values into every class that reads them. Changing one means recompiling those
     * readers, whereas a reassignment of a non-final field takes effect for later reads at
     * runtime.
     */
    public static final String orderListUrl = "https://app.example/service/order/list";
    public static final String goodsListUrl = "https://app.example/service/goods/list";
    public static final String historyListUrl = "https://app.example/service/history/list";
    public static final String historyAddUrl = "https://app.example/service/history/add";
    public static final String historyRemoveUrl = "https://app.example/service/history/remove";
    public static final String historyUpdateUrl = "https://app.example/service/history/update";
    public static final String materialUrl = "https://app.example/service/material/getmaterial";// 获取材质信息
    /**
     * Non-final, so its value can differ from the literal shown if other code reassigns it.
     */
    public static String questUrl = "https://app.example/service/question/getquest";

    /**
     * Not an address: an identifier string kept among the endpoints. It is public and non-final,
     * so any code can read or replace it.
     */
    public static String clientIdentifier = "YOUR_CLIENT_IDENTIFIER";

    /**
     * The three tag entries are non-final and use an unversioned path, separate from the userspace
     * tag endpoints further down.
     */
    public static String tagsListUrl = "https://app.example/service/tags/list";
    public static String modelTagsUrl = "https://app.example/service/tags/modeltags";
    public static String tagsSaveUrl = "https://app.example/service/tags/save";

    /**
     * Sits under a myspace path rather than the service path that most entries here use.
     */
    public static final String modelQrUrl = "https://app.example/myspace/mymodel/viewqr";
    /**
     * This and modelDownloadUrl end with a slash, so callers append one more path segment;
     * appending 42 gives a path ending in download/42.
     */
    public static final String sharePreviewUrl = "https://app.example/model/sharepreview/";
    public static final String modelDownloadUrl = "https://app.example/model/download/";

    /**
     * Non-final, like the other pay and goods price entries that can be reassigned at runtime.
     */
    public static String goodsPriceUrl = "https://app.example/service/goods/getPrice";

    /**
     * 用户相关 URL
     */
    public static final String methodPost = "POST";
    /**
     * Both method names are plain upper-case strings as they appear in an HTTP request line, not
     * library constants.
     */
    public static final String methodGet = "GET";
    /**
     * Scheme and host with no trailing slash; every path appended below starts with a slash, so
     * each join has exactly one separator. Because this is final and set from a literal, each
     * concatenation below is itself a compile-time constant, and a change here reaches other
     * classes only after they are recompiled.
     */
    public static final String baseUrl = "https://app.example";
    /**
     * Resolves to the same address that UserManager.userInfoUrl writes out as a literal, so
     * changing baseUrl moves this one but not that one.
     */
    public static final String userGetInfoUrl = baseUrl + "/service/user/getinfo";
    public static final String userDealUrl = baseUrl + "/service/user/userDeal";
    public static final String userResetPasswordUrl = baseUrl + "/service/user/resetpassword";
    public static final String friendsUrl = baseUrl + "/service/userspace/friends";
    public static final String friendsNewsContactsUrl = baseUrl + "/service/userspace/friends/news/contacts";
    public static final String friendsApplyUrl = baseUrl + "/service/userspace/friends/apply";
    public static final String friendsRemoveUrl = baseUrl + "/service/userspace/friends/remove";
    public static final String friendsNewsUrl = baseUrl + "/service/userspace/friends/news";
    public static final String friendsAnswerUrl = baseUrl + "/service/userspace/friends/answer";
    /**
     * Ends with an empty onlineid query value, so callers append the id directly; appending abc
     * yields a query of fromtype=0&onlineid=abc.
     */
    public static final String userVipIntroduceUrl = baseUrl + "/service/user/toVipIntroduce?fromtype=0&onlineid=";
    /**
     * Points at a separate authorization host and carries a complete authorization query, with
     * response_type=code and a redirect_uri back to this app's host. It is not built from baseUrl,
     * so changing baseUrl leaves it as it is.
     */
    public static final String mfcadAuthorizeUrl = "http://my.mfcad.com/Home/Oauth/authorize?prevent=1&redirect_uri=http://app.example/mflogin&response_type=code&client_id=YOUR_CLIENT_ID&type=YOUR_TYPE_KEY";
    public static final String userBindUrl = baseUrl + "/service/user/bind";
    public static final String userUpdateInfoUrl = baseUrl + "/service/user/updateinfo";
    public static final String userLogoutUrl = baseUrl + "/service/user/logout";

    /**
     * 系统相关 URL
     */
    public static final String crashLogUrl = baseUrl + "/service/system/crashlog";
    /**
     * Like the other system entries it derives from baseUrl, although marqueeListUrl sits under a
     * set path and apnsAddUrl under a userspace path.
     */
    public static final String systemMeetingUrl = baseUrl + "/service/system/meeting";
    public static final String marqueeListUrl = baseUrl + "/service/set/marquee/list";
    /**
     * PushTokenUploader.uploadPushToken sends its POST to this address.
     */
    public static final String apnsAddUrl = baseUrl + "/service/userspace/apns/add";

    /**
     * 模型文件相关 URL
     */
    public static final String modelsUrl = baseUrl + "/service/models";
    /**
     * From here most addresses repeat the host as a literal instead of concatenating baseUrl, so a
     * host change has to be made in each of these literals as well as in baseUrl.
     */
    public static final String filesDownloadUrl = "https://app.example/service/userspace/files/download";
    public static final String filesReferenceUrl = "https://app.example/service/userspace/files/reference";
    public static final String filesUploadUrl = "https://app.example/service/userspace/files/upload";
    public static final String filesRemoveUrl = "https://app.example/service/userspace/files/remove";
    public static final String filesMoveUrl = "https://app.example/service/userspace/files/move";
    public static final String filesRenameUrl = "https://app.example/service/userspace/files/rename";

    /**
     * foldersBaseUrl and foldersUrl hold the same string, so reading either one reaches the same
     * endpoint.
     */
    public static final String foldersBaseUrl = "https://app.example/service/userspace/folders";
    public static final String foldersUrl = "https://app.example/service/userspace/folders";
    public static final String foldersCreateUrl = "https://app.example/service/userspace/folders/create";
    public static final String foldersRemoveUrl = "https://app.example/service/userspace/folders/remove";
    public static final String foldersMoveUrl = "https://app.example/service/userspace/folders/move";
    public static final String foldersRenameUrl = "https://app.example/service/userspace/folders/rename";

    /**
     * The parent path of the shares operations below, each of which appends one more segment to
     * it.
     */
    public static final String sharesBaseUrl = "https://app.example/service/userspace/shares";
    public static final String sharesFoldersUrl = "https://app.example/service/userspace/shares/folders";
    public static final String sharesAddUrl = "https://app.example/service/userspace/shares/add";
    public static final String sharesRemoveUrl = "https://app.example/service/userspace/shares/remove";
    /**
     * Ends with a slash, so callers append the share's identifier as a further path segment.
     */
    public static final String sharesDetailUrl = "https://app.example/service/userspace/shares/detail/";
    public static final String sharesAnnotatesUrl = "https://app.example/service/userspace/shares/annotates";
    public static final String sharesAnnotatesAddUrl = "https://app.example/service/userspace/shares/annotates/add";
    public static final String sharesLikeAddUrl = "https://app.example/service/userspace/shares/like/add";
    public static final String sharesLikeRemoveUrl = "https://app.example/service/userspace/shares/like/remove";
    public static final String sharesSearchUrl = "https://app.example/service/userspace/shares/search";

    public static final String favoritesUrl = "https://app.example/service/userspace/favorites";
    public static final String favoritesAddUrl = "https://app.example/service/userspace/favorites/add";
    public static final String favoritesRemoveUrl = "https://app.example/service/userspace/favorites/remove";

    public static final String commentsUrl = "https://app.example/service/userspace/comments";
    public static final String commentsAddUrl = "https://app.example/service/userspace/comments/add";
    public static final String commentsRemoveUrl = "https://app.example/service/userspace/comments/remove";

    public static final String userspaceTagsEditUrl = "https://app.example/service/userspace/tags/edit";
    public static final String userspaceTagsUrl = "https://app.example/service/userspace/tags";

    /**
     * The v5 entries repeat several older userspace operations (upload, remove, move, rename,
     * reference) under a v5 prefix. Both families stay defined, and each caller reaches one or the
     * other only by which field it reads.
     */
    public static final String v5UserInfoUrl = "https://app.example/v5/service/user/info";
    public static final String v5FilesUrl = "https://app.example/v5/service/userspace/files";
    /**
     * Ends with an empty userfileid query value, so callers append the file id directly.
     */
    public static final String v5FilesShareUrl = "https://app.example/v5/service/userspace/files/share?userfileid=";
    public static final String v5FilesUploadUrl = "https://app.example/v5/service/userspace/files/upload";
    public static final String v5FilesRemoveUrl = "https://app.example/v5/service/userspace/files/remove";
    public static final String v5FilesMoveUrl = "https://app.example/v5/service/userspace/files/move";
    /**
     * Unzip appears only in the v5 file family; there is no unversioned counterpart here.
     */
    public static final String v5FilesUnzipUrl = "https://app.example/v5/service/userspace/files/unzip";
    public static final String v5FilesRenameUrl = "https://app.example/v5/service/userspace/files/rename";
    public static final String v5FilesReferenceUrl = "https://app.example/v5/service/userspace/files/reference";
    public static final String v5FoldersCreateUrl = "https://app.example/v5/service/userspace/folders/create";
    public static final String v5FoldersRenameUrl = "https://app.example/v5/service/userspace/folders/rename";
    /**
     * The v5 share entries use a share path directly under service, not the userspace/shares path
     * of the older share entries.
     */
    public static final String v5ShareAddUrl = "https://app.example/v5/service/share/add";
    public static final String v5ShareRemoveUrl = "https://app.example/v5/service/share/remove";
    public static final String v5ShareInfoUrl = "https://app.example/v5/service/share/info";
    public static final String v5ShareListUrl = "https://app.example/v5/service/share/list";
    public static final String v5ShareDownloadUrl = "https://app.example/v5/service/share/download";
    public static final String v5LikeAddUrl = "https://app.example/v5/service/like/add";
    public static final String v5LikeRemoveUrl = "https://app.example/v5/service/like/remove";

    /**
     * 转码管理相关 URL
     */
    public static final String convertTaskAddUrl = baseUrl + "/service/convert/task/add";
    /**
     * Differs from v5ConvertTaskStatusUrl only by the missing v5 segment and by being built from
     * baseUrl.
     */
    public static final String convertTaskStatusUrl = baseUrl + "/service/convert/task/status";
    /**
     * Named with a V5 suffix, unlike the v5-prefixed names around it, so a search for the convert
     * endpoints has to cover both spellings.
     */
    public static final String convertTaskAddUrlV5 = "https://app.example/v5/service/convert/task/add";
    public static final String v5ConvertTaskDeleteUrl = "https://app.example/v5/service/convert/task/delete";
    public static final String v5ConvertTaskStopUrl = "https://app.example/v5/service/convert/task/stop";
    public static final String v5ConvertDownloadSvlUrl = "https://app.example/v5/service/convert/task/downloadSvl";
    public static final String v5ConvertTaskBackstageUrl = "https://app.example/v5/service/convert/task/backstageConvert";
    public static final String v5ConvertTaskCancelUrl = "https://app.example/v5/service/convert/task/cancel";
    public static final String v5ConvertTaskIsConvertedUrl = "https://app.example/v5/service/convert/task/isConverted";
    public static final String v5ConvertTaskListUrl = "https://app.example/v5/service/convert/task/list";
    public static final String v5ConvertTaskConvertedUrl = "https://app.example/v5/service/convert/task/converted";
    public static final String v5ConvertTaskMobileListUrl = "https://app.example/v5/service/convert/task/mobileList";
    public static final String v5ConvertTaskConvertAllUrl = "https://app.example/v5/service/convert/task/convertAll";
    public static final String v5ConvertTaskStopAllUrl = "https://app.example/v5/service/convert/task/stopAll";
    public static final String v5ConvertTaskInfoUrl = "https://app.example/v5/service/convert/task/info";
    public static final String v5ConvertTaskReconvertUrl = "https://app.example/v5/service/convert/task/reconvert";
    public static final String v5ConvertTaskTopUrl = "https://app.example/v5/service/convert/task/top";
    public static final String v5ConvertTaskStatusUrl = "https://app.example/v5/service/convert/task/status";
    public static final String v5ConvertTaskAllStatusUrl = "https://app.example/v5/service/convert/task/allStatus";

    /**
     * 批注相关 URL
     */
    public static final String v5CommentAddUrl = "https://app.example/v5/service/comment/add";
    /**
     * The comment entries exist only in the v5 family, alongside the older userspace comments
     * entries above.
     */
    public static final String v5CommentRemoveUrl = "https://app.example/v5/service/comment/remove";
    public static final String v5CommentListUrl = "https://app.example/v5/service/comment/list";

    /**
     * 通知相关 URL
     */
    public static final String v5NotificationInfoUrl = "https://app.example/v5/service/notification/info";
    /**
     * The record entries and v5LikeListUrl are grouped under notifications here even though their
     * paths sit under record and like.
     */
    public static final String v5RecordListUrl = "https://app.example/v5/service/record/list";
    public static final String v5RecordChangeToReadUrl = "https://app.example/v5/service/record/changeToRead";
    public static final String v5RecordUnReadCountUrl = "https://app.example/v5/service/record/unReadCount";
    public static final String v5RecordRemoveUrl = "https://app.example/v5/service/record/remove";
    public static final String v5LikeListUrl = "https://app.example/v5/service/like/list";

    /**
     * 会议相关 URL
     */
    public static final String meetingCreateUrl = "https://app.example/service/meeting/create";
    /**
     * The meeting entries have no v5 form and are written as literals rather than built from
     * baseUrl.
     */
    public static final String meetingEnterUrl = "https://app.example/service/meeting/enter";
    public static final String meetingOutUrl = "https://app.example/service/meeting/out";
    public static final String meetingModelReferencesUrl = "https://app.example/service/meeting/model/references";
    public static final String meetingModelUploadUrl = "https://app.example/service/meeting/model/upload";
    public static final String meetingInfoUrl = "https://app.example/service/meeting/info";
    public static final String meetingCloseUrl = "https://app.example/service/meeting/close";
    /**
     * A separate endpoint from meetingModelUploadUrl, differing only in its last path segment.
     */
    public static final String meetingModelUploadFileUrl = "https://app.example/service/meeting/model/uploadFile";

    public static final String v5PropaUrl = "https://app.example/v5/service/propa";

    /**
     * Built from baseUrl, as is aliAppPayQueryUrl below, unlike the literal pay entries near the
     * top.
     */
    public static final String paypalAppPayNotifyUrl = baseUrl + "/service/pay/paypalAppPayNotify";

    /**
     * 支付宝支付校验
     */
    public static final String aliAppPayQueryUrl = baseUrl + "/service/pay/aliAppPayQuery";
    /**
     * These two are non-final, unlike every other v5 entry, so they can be reassigned at runtime.
     */
    public static String v5ShareUpImgUrl = "https://app.example/v5/service/share/upimg";
    public static String v5ShareIsExistImageUrl = "https://app.example/v5/service/share/isExistImage";
}
