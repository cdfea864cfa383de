/*
 * Holds the relative request paths that the app's network code joins to a server address, one
 * static String per endpoint. They are grouped loosely by feature: social posts, homework, login
 * and SMS, schedules, repair and leave requests, chat, orders, tutoring and child accounts. The
 * class has no methods and no instance state, so callers read the fields directly. Most fields are
 * public static but not final, so any code can reassign one at runtime and every later reader sees
 * the new path; only the three user-login fields are final.
 */
package com.calnora.teachertcp.base;

/**
 * Api请求接口
 */

public class ApiConstant {
    /**
     * Each path is sent with exactly the casing written here. Both /Api and /api prefixes appear
     * below, so changing the case of a prefix is only correct if the server matches paths
     * case-insensitively.
     */
    public static String PublishApi = "/Api/Dynamic/GetDynamicLists";//获取动态列表
    public static String PublishLikeApi = "/Api/Dynamic/LikeDynamic";//点赞
    public static String PublishCancelLikeApi = "/Api/Dynamic/DeleteLike";//取消点赞
    public static String PublishReplyApi = "/Api/Dynamic/CommentDynamic";//评论动态
    /**
     * Uses the same Dynamic controller as the entries above, but with a lowercase dynamic segment
     * and a V2 suffix. Both parts are sent as written, so this path cannot be rebuilt from its
     * neighbours' prefix.
     */
    public static String PostApi = "/Api/dynamic/PublishDynamicV2";
    public static String GetUploadKey = "/Api/Public/getUploadKey";//获取七牛存储key
    public static String SearchApi_contact = "/Api/Dynamic/SearchContacts";//搜索获取通讯录
    public static String SearchApi_dynamic = "/Api/Dynamic/SearchDynamic";//搜索动态
    public static String DynamicApi = "/Api/Dynamic/GetOneDynamic";//获取单个动态
    public static String HomeworkApi = "/Api/Homework/Lists";//获取作业
    public static String PersonalApi = "/Api/user/GetUser";//获取个人详情
    public static String PostHomeWorkApi = "/Api/Homework/PublishHomework";//发表作业
    /**
     * Voice and image uploads each have their own single-file path here. API_FINAL_UPLOADONEVOICE
     * further down is a separate route under /Api/Final, so changing one does not affect the
     * other.
     */
    public static String PostVoiceApi = "/api/public/uploadOneVoice";//上传语音
    public static String PostImageApi = "/api/public/uploadOneImage";//上传图片（文件）
    public static String HomeWorkDetailApi = "/Api/Homework/Detail";//作业详情
    public static String HomeWorkDetailStatusApi = "/Api/Homework/StudentStatus";//作业详情完成状况
    public static String HomeWorkDetailRemindApi = "/Api/Homework/Remind";//作业提醒
    public static String StudentHomeWorkDetailApi = "/Api/Homework/GetCompleteHomework";//老师view学生完成的作业
    public static String StudentHomeWorkCorrectingApi = "/Api/Homework/Comment";//老师发送批改作业
    public static String StudentHomeWorkCorrectingVoiceApi = "/Api/Homework/UploadCommentVoice";//老师发送批改语音
    public static String StudentHomeWorkCorrectingContentApi = "/Api/Homework/GetCommentHomework";//老师回显内容数据接口
    /**
     * The parent-side homework paths from here through StudentHomeWorkGetIncIdApi start with a
     * lowercase /api, unlike the teacher-side homework paths above them.
     */
    public static String StudentHomeWorklistApi = "/api/Homework/parentGetHomework";//家长view老师布置的作业
    public static String StudentDoHomeWorkApi = "/api/Homework/doHomework";//家长完成的作业提交老师批改
    public static String StudentHomeWorkGetIncIdApi = "/api/Homework/getIncId";//家长获取群组内激励

    /**
     * MY_CLASS, NOTIFICATION, MY_POINTS and MY_SCHOOL sit under /H5/ rather than /Api/, a route
     * prefix separate from the data endpoints around them.
     */
    public static String MY_CLASS = "/H5/Index/Students";//我的班级
    public static String SMS_LOGIN_GET_CODE = "/Api/Sms/SmsLogin";//手机登录sms获取验证码
    public static String SMS_LOGIN_VERIFY = "/Api/Sms/VerifyLogin";//手机登录
    /**
     * MODIFY_PHONE_VERIFY_CODE below holds this same path, so both fields reach one endpoint. They
     * are still separate fields: if the endpoint moves, both must be changed.
     */
    public static String MODIFY_USER_INFO = "/Api/User/Edit";//修改用户信息
    public static String MODIFY_PASSWORD = "/Api/User/AlterPassword";//修改密码
    public static String GET_MY_PICS = "/Api/Resource/Get";//我的相册
    public static String MODIFY_PHONE_GET_CODE = "/Api/Sms/Send";//修改手机号sms获取验证码
    /**
     * Same string as MODIFY_USER_INFO. Updating one field leaves the other pointing at the old
     * path.
     */
    public static String MODIFY_PHONE_VERIFY_CODE = "/Api/User/Edit";//修改手机号
    public static String MODIFY_AVATAR = "/Api/User/UploadPortrait";//修改头像
    public static String NOTIFICATION = "/H5/Index/Announcement";//公告通知
    public static String MY_POINTS = "/H5/Index/Integral";//积分
    public static String MY_SCHOOL = "/H5/Index/School";//学校
    public static String GET_SCHEDULE = "/Api/Lessons/LessonsGet";//课表
    public static String UPLOAD_SCHEDULE = "/Api/Lessons/Upload";//上传备课
    public static String CHECK_UPDATE_ONLINE = "/Api/App/Download";//更新
    public static String DELETE_SCHEDULE = "/Api/Lessons/LesDel";//删除备课
    public static String GET_CLASS_LIST = "/Api/Class/GetClassList";//课表班级列表
    public static String GET_STU_LIST = "/Api/Class/GetStudentList";//课表班级学生列表
    public static String GET_QCODE = "/Api/App/Qcode";//二维码验证
    public static String RESET_PASSWORD = "/Api/Class/ResetPassword";//重置学生密码

    /**
     * Only these three fields are final. Because they are compile-time constants, javac copies
     * their values into each calling class, so changing one requires recompiling its users. The
     * non-final fields, by contrast, are read at runtime.
     */
    public static final String API_USER_GETSIGNATURE = "/api/user/getSignature";//获取融云签名
    public static final String API_USER_ISHEADTEACHER = "/api/User/isHeadTeacher";//查看是否为班主任
    /**
     * API_USER_LOGIN and LOGIN_TO_TEACHER_DIRECT further down differ in both letter case and
     * leading slash, so they are two distinct strings.
     */
    public static final String API_USER_LOGIN = "/api/user/login";//登录

    public static String getClassMember = "/api/class/getAllClassStudent";//获取班级全部学生
    public static String loginLesson = "/Api/Qrcode/bindQrcodeToUser";//登录同屏课
    public static String Api_App_GetGuideList = "/Api/App/GetGuideList";//获取引导页列表
    public static String API_USER_GETINFO = "/Api/user/GetInfo";//获取用户信息
    public static String API_REPAIR_ADDAPPLY = "/Api/Repair/addApply";//报修申请
    public static String API_REPAIR_REPAIRDETAIL = "/Api/Repair/repairDetail";//报修单详情
    public static String API_REPAIR_APPLYSTATUS = "/Api/Repair/applyStatus";//报修单进程


    public static String API_ASSISTANT_PORT = "/api/Assistant/port";//同屏课GPRC端口
    public static String DISCONNECT_TO_TEACHER = "/api/Assistant/Disconnect";//同屏课断开连接
    /**
     * This path and the four Assistant paths after it start without a leading slash, unlike the
     * Assistant paths just above. Whether the final URL gets a separator depends on how the caller
     * joins host and path. For that reason, adding or removing the slash here must be checked
     * against that join.
     */
    public static String LOGIN_TO_TEACHER_DIRECT = "api/User/Login";//登录到老师端
    public static String GET_CLASS = "api/Assistant/Classes";//获取同屏课班级
    public static String CLASS = "api/Assistant/SelectClass";//选择同屏课班级
    public static String LESSON = "api/Assistant/SelectPreparation";//选择同屏课备课
    public static String GET_LESSON = "api/Assistant/Preparations";//获取备课列表


    /**
     * The repair paths from here to API_REPAIR_RETURNUSER are split by the role named in each
     * trailing note: approver, repairer or requester. A field is only a string, so the caller
     * decides which role may send which request.
     */
    public static String API_REPAIR_AGREEAPPLY="/Api/Repair/agreeApply";//同意报修，审批人

    public static String API_REPAIR_REFUSEAPPLY="/Api/Repair/refuseApply";//拒绝报修，审批人

    public static String API_REPAIR_TRANSTOOTHER="/Api/Repair/transToOther";//转交他人，审批人

    public static String API_REPAIR_TRANSTOREPAIR="/Api/Repair/transToRepair";//转接报修，维修员

    public static String API_REPAIR_FINISHREPAIR="/Api/Repair/finishRepair";//完成维修，维修员

    public static String API_REPAIR_UNFINISHREPAIR="/Api/Repair/unFinishRepair";//无法维修，维修员

    public static String API_REPAIR_ADDCOMMENT="/Api/Repair/addComment";//添加评论，报修人

    public static String API_REPAIR_CANCELAPPLY="/Api/Repair/cancelApply";//取消报修，报修人

    public static String API_REPAIR_APPLYLIST="/Api/Repair/applyList";//返回报修单列表

    public static String API_REPAIR_RETURNUSER="/Api/Repair/returnUser";//返回该维修人维修部门下所有人的userid

    public static String API_USER_TEACHERTASKNUMBER= "/Api/User/teacherTaskNumber";//老师获取未读取数量的接口

    public static String API_USER_PARENTTASKNUMBER= "/Api/User/parentTaskNumber";//家长获取未读取数量的接口

    public static String API_USER_RETURNMODULENUM= "/Api/User/returnModuleNum";//角标获取模块的接口

    /**
     * The leave paths below follow the same approver, teacher and requester split as the repair
     * group above. They share action names with it, such as addComment and transToOther, but sit
     * under the Leave controller.
     */
    public static String API_LEAVE_ADDLEAVE= "/Api/Leave/addLeave";//请假申请

    /**
     * Shares the action name returnUser with API_REPAIR_RETURNUSER, but the controllers differ, so
     * these are two different endpoints.
     */
    public static String API_LEAVE_RETURNUSER= "/Api/Leave/returnUser";//依据userid返回改用户角色
    public static String API_LEAVE_LEAVESTATUS= "/Api/Leave/leaveStatus";//查看请假单流程状态,请假人

    public static String API_LEAVE_CANCELLEAVE= "/Api/Leave/cancelLeave";//取消请假单
    public static String API_LEAVE_ADDCOMMENT= "/Api/Leave/addComment";//添加评论，请假人

    public static String API_LEAVE_REFUSELEAVE= "/Api/Leave/refuseLeave";//不同意请假，审批人

    public static String API_LEAVE_AGREELEAVE= "/Api/Leave/agreeLeave";//同意请假,审批人

    public static String API_LEAVE_TEACHERAGREE= "/Api/Leave/teacherAgree";//老师同意，老师

    public static String API_LEAVE_TRANSTOOTHER="/Api/Leave/transToOther";//老师转交，老师

    public static String API_LEAVE_LEAVELIST="/Api/Leave/leaveList";//返回用户请假单列表，老师

    public static String API_HOMEWORK_DELETEHOMEWORK="/Api/Homework/DeleteHomework";//删除作业，作业，老师

    public static String API_Dynamic_DeleteDynamic="/Api/Dynamic/DeleteDynamic";//删除动态，动态.老师

    public static String API_HOMEWORK_GETTEACHERSUBJECT="/Api/Homework/GetTeacherSubject";//返回教师科目和班级

    public static String API_CUSTOMERSERVICE_GETSCHOOLCUSTOMERSERVERS="/Api/CustomerService/GetSchoolCustomerServers";//获取学校顾问

    public static String API_SMS_GETSMSCODE="/Api/Sms/GetSmsCode";//发送短信接口(未登录用户使用)

    public static String API_SMS_CHANGEPASSWORDBYSMSCODE="/Api/Sms/ChangePasswordBySmsCode";//验证短信验证码重置密码

    public static String API_SMS_VERIFYSMSCODE="/Api/Sms/VerifySmsCode";//验证码验证(未登录用户使用)

    public static String API_SMS_BINDNEWPHONEBYSMSCODE="/Api/Sms/BindNewPhoneBySmsCode";//通过验证码修改手机号（已经登录的用户使用）

    public static String API_HOMEWORK_GETCONTENTTEMPLATE="/Api/Homework/GetContentTemplate";//回显作业预设模板

    public static String API_HOMEWORK_CommentAll="/Api/Homework/CommentAll";//一键批阅，老师

    public static String API_MONITOR_GETUSERISMANAGER="/Api/Monitor/getUserIsManager";//判断是否有监控

    public static String API_IM_GETFRIENDS="/Api/Im/GetFriends";//重新 获取好友列表与群组列表

    /**
     * The chat group mixes /api/Im, /api/im and /Api/Im prefixes; each is kept as written.
     */
    public static String API_IM_GETUSERSINFO="/api/Im/getUsersInfo";//根据userid获取用户信息

    public static String API_IM_GROUPISCREATEBYSYSTEM="/api/im/GroupIsCreateBySystem";//判断群是否为系统创建

    public static String API_IM_UPDATELOCALFRIEND="/api/Im/updateLocalFriend";//修改好友备注

    public static String API_IM_UPDATELOCALGROUP="/api/Im/updateLocalGroup";//修群别名

    public static String API_IM_DELETELOCALGROUP="/api/Im/deleteLocalGroup";//退出退群

    public static String API_IM_SEARCHUSER="/Api/Im/searchUser";//搜索用户

    public static String API_FACE_GETFACELIST="/Api/Face/GetFaceList";//获取人脸库人人脸详情

    public static String API_IM_GETGROUPINFO="/api/Im/getGroupInfo";//群信息和群成员

    public static String API_IM_EDITGROUPPORTRAIT="/Api/Im/editGroupPortrait";//修改群头像

    public static String API_APP_LOGINLOG="/Api/App/loginLog";//登录记录

    public static String API_APPMODULE_GETMODULELIST="/Api/AppModule/getModuleList";//获取app首页功能列表

    /**
     * This path and API_USER_GETUSERCARD lack the leading slash that the other AppModule and User
     * paths have.
     */
    public static String API_APPMODULE_MODULEGUIDE="Api/AppModule/moduleGuide";//获取app引导页

    public static String API_USER_GETUSERCARD="Api/user/getUserCard";//获取个人的分享内容接口

    public static String API_DYNAMIC_UPLOADFILE="/Api/dynamic/uploadFile";//多图上传七牛

    public static String API_HOMEWORK_TEACHERUPLOADFILE="/Api/Homework/TeacherUploadFile";//教师上传文件

    public static String API_USER_GETVIPINFO="/Api/User/GetVipInfo";//判断是否是VIP

    public static String API_GOODS_GETCOUPONLIST="/Api/Goods/getCouponList";//获取优惠券列表

    public static String API_ORDER_GETUSERORDERS="/Api/order/getUserOrders";//获取用户所有订单

    public static String API_GOODS_GETGOODSLIST="/Api/Goods/GetGoodsList";//获取商品列表

    /**
     * The order paths are independent strings. Any ordering between creating an order, adding
     * group members, applying a coupon and polling payment status is set by the calling code, not
     * here.
     */
    public static String API_ORDER_CREATEORDER="/Api/Order/createOrder";//生成订单

    public static String API_GROUP_BY_ORDER ="/Api/ShoufeiActivity/addGroupByOrder";//根据订单添加群聊成员

    public static String API_ORDER_DELETEUSERORDER="/Api/order/deleteUserOrder";//删除订单

    public static String API_GOODS_USECOUPON="/Api/Goods/useCoupon";//使用优惠券

    public static String API_ORDER_GETORDERISPAYOK="/Api/Order/getOrderIsPayOk";//获取订单支付状态

    public static String API_FINAL_UPLOADONEVOICE="/Api/Final/uploadOneVoice";//上传语音

    public static String API_TEACHER_RETURNCLASS="/Api/Teacher/returnClass";//返回老师接的单子/修改的班级

    public static String API_TEACHER_SEARCHCLASS="/Api/Teacher/searchClass";//搜索学校内所有班级

    public static String API_TEACHER_MATCHLIST="/Api/Teacher/matchList";//返回家教单子列表

    public static String API_TEACHER_RETURNCLASSMATCH="/Api/Teacher/returnClassMatch";//以班级列表显示

    public static String API_TEACHER_ADDMATCH="/Api/Teacher/addMatch";//接单

    public static String API_TEACHER_QUITCLASS="/Api/Teacher/quitClass";//退单

    public static String API_USER_GETCHILDBYPHONE="/Api/User/getChildByPhone";//以手机号获取孩子信息

    public static String API_USER_CHANGEUSERBYID="/Api/User/changeUserById";//孩子解绑后绑定到新的UserId上

    public static String API_USER_ISMANYCHILD="/Api/User/isManyChild";//返回用户是否有多个孩子

    public static String API_USER_GETALLNUMS="/Api/User/getAllNums";//返回所有的数量

    public static String API_LEAVE_RETURNTYPE="/Api/Leave/returnType";//返回请假类型

    public static String API_KEXIEACTIVITY_LEXUEREGISTER="/Api/KexieActivity/lexueRegister";//立即报名

    public static String API_KEXIEACTIVITY_LEXUEREGISTERVERIFYPSW ="/Api/KexieActivity/lexueRegisterVerifyPsw";//推广人工号是否正确

    public static String API_KEXIEACTIVITY_LEXUEREGISTERVERIFYCODE="/Api/KexieActivity/lexueRegisterVerifyCode";//注册手机验证码

    public static String API_APPMODULE_GETUSERMODULE="/Api/AppModule/getUserModule";//获取个人功能列表

    public static String API_APPMODULE_ADDUSERMODULE="/Api/AppModule/addUserModule";//添加个人功能列表

    /**
     * The child-account paths from here through API_USER_RELATETOSTUDENT all lack a leading slash,
     * while the other Api/User paths in this class start with one.
     */
    public static String API_USER_RETURNCHILD="Api/User/returnChild";//返回所有孩子

    public static String API_USER_CREATECHILD="Api/User/createChild";//创建孩子

    public static String API_USER_EDITCHILD="Api/User/editChild";//编辑孩子

    public static String API_USER_RETURNCHILDINFO="Api/User/returnChildInfo";//返回孩子信息

    public static String API_USER_ADDRELATION="Api/User/addRelation";//添加孩子关系

    public static String API_USER_EDITCHILDPASSWORD ="Api/User/editChildPassword";//编辑孩子密码

    public static String API_USER_CANCELRELATETOSTUDENT="Api/User/cancelRelateToStudent";//取消关联绑定

    public static String API_USER_RELATETOSTUDENT="Api/User/relateToStudent";//添加关联绑定

    public static String API_CLASS_CLASSINFO="/Api/Class/classInfo";//班级信息

    /**
     * The field name reads GROUPNOTICE_CHANGE, but the path sits under the Im controller as
     * setGroupNotice.
     */
    public static String API_GROUPNOTICE_CHANGE="/Api/Im/setGroupNotice";//修改群公告

}
