/*
 * Holds app-wide constants: int codes numbered from 600 upward, string keys whose values mostly
 * repeat their field names, such as USERID holding "userId", and a few flag and type values. It
 * has no methods; callers read the static fields directly.
 */
package com.calnora.teachertcp.base;

public class Constance {
    /**
     * The only instance field; every other member is static, so TAG exists only on a Constance
     * instance.
     */
    private final String TAG = "Constance.class";
    //微信分享APPID
    public static final String WX_APPID_PARENT = "YOUR_WECHAT_APP_ID";

    /**
     * Fields marked final cannot change; the plain static String fields further down can be
     * reassigned at runtime, and any reassignment is seen by every reader.
     */
    public static final String ACTION_NEW_TASK = "action_new_task";
    /**
     * A String, so a response code must be compared with equals against "200", not with an int.
     */
    public static final String JSON_SUCCESS_CODE = "200";
    public static final int TIME_SELECTE = 20;

    /**
     * Request codes from 600 to 634 follow one per line without gaps; all fit in the lower 16 bits
     * that support-library FragmentActivity accepts for startActivityForResult.
     */
    public static final int REQUEST_CODE_WEBVIEW_POST = 600;
    public static final int REQUEST_IMAGE = 601;
    public static final int REQUEST_FILE = 602;
    public static final int REQUEST_CODE_MAP = 603;
    public static final int REQUEST_CODE_CAMERA = 604;
    public static final int REQUEST_CODE_LOCAL = 605;
    public static final int REQUEST_ORGANIZATION = 606;
    public static final int REQUEST_BASEWORKMODULEADD = 607;
    public static final int REQUEST_PARENTDOHOMEWORK = 608;
    public static final int REQUEST_HOMEWORKCORRECTING = 609;
    public static final int REQUEST_PHOTO_REQUEST_CUT = 610;
    public static final int REQUEST_SCANNING_REQUEST_CODE = 611;
    public static final int REQUEST_CODE_SELECT_VIDEO = 612;
    public static final int REQUEST_CODE_SELECT_FILE = 613;
    public static final int REQUEST_CODE_GROUP_DETAIL = 614;
    public static final int REQUEST_CODE_CONTEXT_MENU = 615;
    public static final int REQUEST_CODE_SELECT_AT_USER = 616;
    public static final int REQUEST_CODE_EXIT = 617;
    public static final int REQUEST_CODE_EXIT_DELETE = 618;
    public static final int REQUEST_CODE_CLEAR_ALL_HISTORY = 619;
    public static final int REQUEST_CODE_ADD_USER = 620;
    public static final int REQUEST_CODE_EDIT_GROUPNAME = 621;
    /**
     * RESULT_ names share the same numbering as the request codes around them.
     */
    public static final int RESULT_GROUP_OUT = 622;
    public static final int RESULT_RECORDERVIDEO = 623;
    public static final int RESULT_GROUPPICKCONTACTS = 624;
    public static final int REQUESTCODE_PICK = 625;
    public static final int REQUESTCODE_CUTTING = 626;
    public static final int REQUEST_PUBLISH_HOMEWORK = 627;//选择作业布置的班级科目
    public static final int REQUEST_DIRECTORIES = 628;
    public static final int REQUEST_SUBJECTMANAGER = 629;//学科管理
    public static final int REQUEST_LEADERAGREELEAVEDEAL = 630;
    public static final int REQUEST_LEAVEAPPLICATION = 631;
    public static final int REQUEST_REPAIRDEALACTIVITY = 632;//维修处理
    public static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 633;//写内存卡权限
    public static final int REQUEST_CAMERA = 634;//相机



    /**
     * POST_TYPE values name the kind of request as a lowercase word; POST_TYPE_DYNAMIC and DYNAMIC
     * below both hold "dynamic".
     */
    public static String POST_TYPE_HOMEWORK = "homework";   //作业的请求
    public static String POST_TYPE_DYNAMIC = "dynamic";   //动态的请求
    public static String POST_TYPE_CORRECT = "correct";   //作业订正的请求

    public static String QrCODE = "qrcode";//登陆方式


    /**
     * CAMERA and ALBUM are strings, separate from the int request codes REQUEST_CAMERA and
     * REQUEST_IMAGE.
     */
    public static String CAMERA = "camera";
    public static String ALBUM = "album";

    //列表的type
    public static String WRITE_CORRECTING = "write_correcting";   //  去订正
    public static String WRITE = "write";   //  布置界面进入
    public static String READ_CORRECTING = "read_correcting";   //  去批改
    public static String READ_DETAIL = "read_detail";   //  去班级作业情况
    public static String BIG = "big";   //  大图
    public static String SMALL = "small";   //  小图
    public static String POSITION = "position";   //  位置
    public static String IMAGES = "images";   //  图片集合


    public static String TOKEN = "token";
    /**
     * The pay request codes continue after 634, skipping 635.
     */
    public static final int REQUEST_VIP_PAY_ACTIVITY = 636;
    public static final int REQUEST_COURSE_PAY_ACTIVITY = 636;
    public static final int REQUEST_DIRECTORIES_COPYUSER = 637;
    public static String USERNAME = "userName";
    public static String PASSWORD = "password";
    public static String APPTYPE = "appType";
    /**
     * JSON_RESULT_STRING and CODE below both hold "code", so editing one leaves the other key
     * unchanged.
     */
    public static String JSON_RESULT_STRING = "code";
    public static String USERID = "userId";
    public static String KEYWORD = "keyWord";
    public static String ID = "id";
    public static String PREPARATIONID = "preparationID";
    public static String PWD = "pwd";
    public static String FILENAME = "fileName";
    public static String VIDEONAME = "videoName";
    public static String VIDEOIMAGENAME = "videoImageName";
    public static String VIDEOIMAGEFILE = "videoImageFileName";
    public static String IMAGENAMES = "imageNames";
    public static String TYPE = "type";
    public static String VOICE = "voice";
    public static String VOICETIME = "voiceTime";
    public static String VOICEREALTIME = "voiceRealTime";
    public static String INCID = "incId";
    public static String FILE = "file";
    public static String STUDENTID = "studentId";
    public static String HOMEWORKID = "homeworkId";
    public static String ISMINE = "isMine";
    /**
     * HTTPS holds the scheme word "https" without a colon or slashes.
     */
    public static String HTTPS = "https";
    public static String CONTENT = "content";
    public static String STATUS = "status";
    public static String DYNAMICID = "dynamicId";
    public static String DYNAMIC = "dynamic";
    public static String TEXT = "text";
    public static String ISALL = "isAll";
    public static String PATH = "path";
    public static String FROMSMS = "fromSms";
    public static String FROM = "from";
    public static String UPLOADKEY = "uploadKey";
    public static String VOICEPATH = "voicePath";
    public static String IMAGEFILENAME = "imageFileName";//数据库字段
    public static String VOICEFILENAME = "voiceFileName";//数据库字段
    public static String PUBLISHERNAME = "publisherName";
    public static String SUBJECTURL = "subjectUrl";
    public static String CREATETIME = "createTime";
    public static String SUBJECTNAME = "subjectName";
    public static String SUBJECTID = "subjectId";
    public static String CLASSID = "classId";
    public static String RECEIVEID = "receiveId";
    public static String RECEIVENAME = "receiveName";
    public static String ENDTIME = "endTime";
    public static String ISONLINE = "isOnline";//传值的时候使用


    /**
     * IS_USER_GUIDE_SHOWED and PRELOGINNAME use snake_case values, unlike the camelCase keys
     * around them, so lookups must use the exact stored string.
     */
    public static String IS_USER_GUIDE_SHOWED = "is_user_guide_showed";
    public static String LEEONEEDUPARENT = "leeoneeduParent";
    public static String PRELOGINNAME = "pre_login_name";


    /**
     * CODE, MSG and DATA hold the lowercase words "code", "msg" and "data".
     */
    public static String CODE = "code";
    public static String MSG = "msg";
    public static String DATA = "data";
    public static String PHONE = "phone";
    public static String IMID = "imId";
    public static String NEWPASSWORD = "newPassword";
    public static String FRIENDID = "friendId";
    public static String PAGE = "page";
    public static String PAGESIZE = "pageSize";
    public static String HOSTID = "hostId";
    public static String REPLYUSERID = "replyUserId";
    public static String TOREPLYUSERID = "toReplyUserId";//评论回复人 的 评论回复id
    public static String ISDONE = "isDone";//是否提交作业


    public static String BUGTAGS_KEY = "YOUR_BUGTAGS_KEY";

    /**
     * NEW_DYNAMIC and NEW_HOMEWORK use snake_case values, while UPDATEDYNAMIC and UPDATEHOMEWORK
     * below use camelCase.
     */
    public static String NEW_DYNAMIC = "new_dynamic";
    public static String NEW_HOMEWORK = "new_homework";

    /**
     * SCHOOLID, MSGTYPE and VERSION repeat their names in camelCase, as most keys in this class
     * do.
     */
    public static String SCHOOLID = "schoolId";
    public static String MSGTYPE = "msgType";
    public static String VERSION = "version";
    public static String UPDATEDYNAMIC = "updateDynamic";
    public static String UPDATEHOMEWORK = "updateHomework";
    public static String HISTORYLOGIN = "historyLogin";



    public final static String HANGMO_ID = "9999";//广播取消标致

    /**
     * Final, like the app type values below, so these cannot be reassigned.
     */
    public final static String CLOSESERVICE = "CLOSESERVICE";
    /**
     * App types are the strings "1" and "2", not ints, so compare them with equals.
     */
    public final static String APP_TYPE_PARENT = "1";
    public final static String APP_TYPE_TEACHER = "2";
}
