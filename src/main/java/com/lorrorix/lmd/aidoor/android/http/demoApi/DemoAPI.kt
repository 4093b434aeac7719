/*
 * Describes, for Retrofit, each HTTP request the app makes to its backend: sign-in and
 * registration, the user profile, messages, families and their members, devices and device groups,
 * feedback, account closing, and intelligence and scene rules. Retrofit builds a proxy from this
 * interface. Calling a method only creates a Call, and the request is sent when the caller runs
 * execute() or enqueue() on it. Every method takes a header map that defaults to
 * HttpHeaderConfig.loginHeader(), so callers normally pass only the endpoint's own values. Several
 * paths are reached by more than one method, and those methods differ only in parameters, body
 * type or response type.
 */
package com.lorrorix.lmd.aidoor.android.http.demoApi

import com.lorrorix.lmd.aidoor.android.beans.request.IntelligenceRequest
import com.lorrorix.lmd.aidoor.android.beans.request.PushRequest
import com.lorrorix.lmd.aidoor.android.beans.request.UserHeadPicRequest
import com.lorrorix.lmd.aidoor.android.beans.request.UserNickRequest
import com.lorrorix.lmd.aidoor.android.beans.request.UserSexRequest
import com.lorrorix.lmd.aidoor.android.beans.response.AboutUsResponse
import com.lorrorix.lmd.aidoor.android.beans.response.AddFamilyMemberResponse
import com.lorrorix.lmd.aidoor.android.beans.response.AddFamilyResponse
import com.lorrorix.lmd.aidoor.android.beans.response.AddFeedBackResponse
import com.lorrorix.lmd.aidoor.android.beans.response.AddGroupResponse
import com.lorrorix.lmd.aidoor.android.beans.response.AddIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.AddScenarioResponse
import com.lorrorix.lmd.aidoor.android.beans.response.CancelLogoutResponse
import com.lorrorix.lmd.aidoor.android.beans.response.CheckAppVersionResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteDeviceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteFamilyMemberResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteFamilyResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteGroupDelResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteGroupResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteMessageResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowResonse
import com.lorrorix.lmd.aidoor.android.beans.response.EditDeviceNickResponse
import com.lorrorix.lmd.aidoor.android.beans.response.EditFamilyResponse
import com.lorrorix.lmd.aidoor.android.beans.response.EditGroupResponse
import com.lorrorix.lmd.aidoor.android.beans.response.EquipmentActivationResponse
import com.lorrorix.lmd.aidoor.android.beans.response.EquipmentResponse
import com.lorrorix.lmd.aidoor.android.beans.response.ExecuteIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.FamilyDeviceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.FamilyResponse
import com.lorrorix.lmd.aidoor.android.beans.response.FeedbackResponse
import com.lorrorix.lmd.aidoor.android.beans.response.GroupAddDeviceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.GroupEquipmentResponse
import com.lorrorix.lmd.aidoor.android.beans.response.GroupResponse
import com.lorrorix.lmd.aidoor.android.beans.response.IntelligenceDetailResponse
import com.lorrorix.lmd.aidoor.android.beans.response.LoginResultBean
import com.lorrorix.lmd.aidoor.android.beans.response.LogotStatusBean
import com.lorrorix.lmd.aidoor.android.beans.response.LogoutResponse
import com.lorrorix.lmd.aidoor.android.beans.response.MessageResponse
import com.lorrorix.lmd.aidoor.android.beans.response.ModifyUserInfoResponse
import com.lorrorix.lmd.aidoor.android.beans.response.MyFeedbackResponse
import com.lorrorix.lmd.aidoor.android.beans.response.ProblemResponse
import com.lorrorix.lmd.aidoor.android.beans.response.ReadMessageResponse
import com.lorrorix.lmd.aidoor.android.beans.response.RegisterResultBean
import com.lorrorix.lmd.aidoor.android.beans.response.SceneHomeResonse
import com.lorrorix.lmd.aidoor.android.beans.response.SceneResonse
import com.lorrorix.lmd.aidoor.android.beans.response.SendCodeBean
import com.lorrorix.lmd.aidoor.android.beans.response.SubDeviceDetailsResponse
import com.lorrorix.lmd.aidoor.android.beans.response.SubDeviceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.UpdatePasswordResultBean
import com.lorrorix.lmd.aidoor.android.beans.response.UserFamilyListRespone
import com.lorrorix.lmd.aidoor.android.beans.response.UserInfoResponse
import com.lorrorix.lmd.aidoor.android.http.apiconfig.HttpHeaderConfig
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit reads the annotations on each method to build its request. Every path here starts with
 * a slash, so it is resolved from the host root of the base URL, and any path segment in the base
 * URL is dropped. Each returned Call can run only once; clone it to send the same request again.
 */
interface DemoAPI {

    @FormUrlEncoded
    @POST("/user/userLoginByAccount")
    fun userLoginByAccount(
        @Field("mobile") mobile:String,
        @Field("password") password:String,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<LoginResultBean>

    /**
     * Same form-encoded POST and LoginResultBean result as userLoginByAccount. Only the second
     * field differs: `yzm` is sent in place of password.
     */
    @FormUrlEncoded
    @POST("/user/userLoginByMobile")
    fun userLoginByMobile(
        @Field("mobile") mobile:String,
        @Field("yzm") yzm:String,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<LoginResultBean>

    /**
     * Because this is a GET, mobile and scene travel in the URL query string rather than a body.
     * scene is a non-null Int and is always sent as its decimal text, so scene = 2 appends scene=2
     * after mobile.
     */
    @GET("/user/sendSmsCode")
    fun sendSmsCode(
        @Query("mobile") mobile:String,
        @Query("scene") scene:Int,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<SendCodeBean>

    /**
     * All three fields are non-null Strings, so Kotlin rejects null at compile time and each field
     * is always present in the form body.
     */
    @FormUrlEncoded
    @POST("/user/userRegister")
    fun userRegister(
        @Field("mobile") mobile:String,
        @Field("password") password:String,
        @Field("yzm") yzm:String,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<RegisterResultBean>

    /**
     * Its field set matches userRegister exactly. Only the path and the UpdatePasswordResultBean
     * result tell the two requests apart, so swapping one method for the other at a call site
     * would still compile.
     */
    @FormUrlEncoded
    @POST("/user/modifyPassWord")
    fun modifyPassWord(
        @Field("mobile") mobile:String,
        @Field("password") password:String,
        @Field("yzm") yzm:String,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<UpdatePasswordResultBean>

    /**
     * Unlike the form methods above, this POST puts mobile and yzm in the query string and sends
     * no body. Both are nullable, and Retrofit leaves out any query parameter whose argument is
     * null, so a null yzm yields a URL carrying only mobile.
     */
    @POST("/user/modifyMobile")
    fun modifyMobile(
        @Query("mobile") mobile:String?,
        @Query("yzm") yzm:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<ModifyUserInfoResponse>

    /**
     * Takes no parameters besides headers, so the body is empty. The only per-user data in the
     * request is whatever the header map supplies.
     */
    @POST("/user/profile")
    fun userInfo(
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<UserInfoResponse>

    @POST("/user/modifyInfo")
    fun modifyInfoNick(
        @Body user: UserNickRequest,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<ModifyUserInfoResponse>

    /**
     * Same endpoint and ModifyUserInfoResponse as modifyInfoNick. The body is a
     * UserHeadPicRequest, so only what that object serializes is sent.
     */
    @POST("/user/modifyInfo")
    fun modifyInfoHeadPic(
        @Body user: UserHeadPicRequest,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<ModifyUserInfoResponse>

    @POST("/user/modifyInfo")
    fun modifyInfoPush(
        @Body user: PushRequest,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<ModifyUserInfoResponse>




    /**
     * Last of the /user/modifyInfo variants, sending a UserSexRequest body. Another profile field
     * can be sent through a new request type with its own method of this shape.
     */
    @POST("/user/modifyInfo")
    fun modifyInfoSex(
        @Body user: UserSexRequest,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<ModifyUserInfoResponse>

    /**
     * messageIds is a single String, so any way of packing several ids into it is left to the
     * caller. Passing null drops the parameter from the URL instead of sending an empty value.
     */
    @POST("/userMessage/read")
    fun readMessage(
        @Query("messageIds") messageIds:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<ReadMessageResponse>


    /**
     * Takes the same messageIds query as readMessage but posts to /userMessage/del and returns
     * DeleteMessageResponse. The same caller-built id string fits both calls.
     */
    @POST("/userMessage/del")
    fun userMessageDel(
        @Query("messageIds") messageIds:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<DeleteMessageResponse>


    /**
     * First of four parameterless GETs under /systemArticle. All of them decode into
     * AboutUsResponse, so one response handler can serve each one.
     */
    @GET("/systemArticle/userAgreement")
    fun userAgreement(
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<AboutUsResponse>

    /**
     * Differs from userAgreement only in its path segment.
     */
    @GET("/systemArticle/privacyAgreement")
    fun privacyAgreement(
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<AboutUsResponse>

    /**
     * Same shape again; the segment after /systemArticle alone selects which article the request
     * asks for.
     */
    @GET("/systemArticle/aboutUs")
    fun aboutUs(
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<AboutUsResponse>

    /**
     * Last of the systemArticle GETs. Another article kind would take one more method of this form
     * with its own path.
     */
    @GET("/systemArticle/afterSales")
    fun  afterSales(
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<AboutUsResponse>

    /**
     * Shares its path with userFamilyDeviceList below but decodes into FamilyDeviceResponse. Its
     * paging values are nullable, so with pageNumber and pageSize both null the query carries only
     * familyId. The other method always sends both paging values.
     */
    @GET("/familyDevice/userFamilyDeviceList")
    fun userFamilyDeviceListAll(
        @Query("familyId") familyId:String?,
        @Query("pageNumber") pageNumber:Int?,
        @Query("pageSize") pageSize:Int?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<FamilyDeviceResponse>


    //获取家庭列表
    @GET("/family/userFamilyList")
    fun userFamilyList(
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<UserFamilyListRespone>

    //子设备列表接口
    @GET("/familyDevice/userFamilyDeviceList")
    fun userFamilyDeviceList(
        @Query("familyId") familyId:String?,
        @Query("pageNumber") pageNumber:Int,
        @Query("pageSize") pageSize:Int,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<DoorAndWindowResonse>




    //子设备控制接口
    @POST("/familyDevice/controlMinibox")
    fun controlMinibox(
        @Query("iotId") iotId:String?,
        @Query("familyId") familyId:String?,
        @Query("actionCode") actionCode:String?,
        @Query("id") id:String?,
        @Query("type") type:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<SubDeviceResponse>


    //设备状态查询接口
    @GET("/familyDevice/getMiniboxStatus")
    fun getMiniboxStatus(
        @Query("iotId") iotId:String?,
        @Query("familyId") familyId:String?,
        @Query("deviceTokens") deviceTokens:String?,
        @Query("typeCode") typeCode:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<SubDeviceResponse>

    //设备详情查询接口
    @GET("/familyDevice/detail")
    fun familyDeviceDetail(
        @Query("familyId") familyId:String?,
        @Query("familyDeviceId") familyDeviceId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<SubDeviceDetailsResponse>


    //家庭成员列表接口
    @GET("/familyMember/familyMemberList")
    fun familyMemberList(
        @Query("familyId") familyId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<FamilyResponse>
    //家庭创建接口
    @POST("/family/userFamilyAdd")
    fun userFamilyAdd(
        @Query("familyAddress") familyAddress:String?,
        @Query("familyName") familyName:String?,
        @Query("familyAimension") familyAimension:String?,
        @Query("familyLongitude") familyLongitude:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<AddFamilyResponse>


    //家庭删除接口
    @POST("/family/userFamilyDel")
    fun userFamilyDel(
        @Query("familyId") familyId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<DeleteFamilyResponse>


    //家庭编辑修改接口
    @POST("/family/edit")
    fun userFamilyedit(
        @Query("familyId") familyId:String?,
        @Query("familyAddress") familyAddress:String?,
        @Query("familyName") familyName:String?,
        @Query("familyAimension") familyAimension:String?,
        @Query("familyLongitude") familyLongitude:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<EditFamilyResponse>


    //家庭成员添加接口
    @POST("/familyMember/familyMemberAdd")
    fun familyMemberAdd(
        @Query("familyId") familyId:String?,
        @Query("mobile") mobile:String?,
        @Query("userName") userName:String?,
        @Query("isManager")isManager:Int?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<AddFamilyMemberResponse>


    //家庭成员删除接口
    @POST("/familyMember/familyMemberDel")
    fun familyMemberDel(
        @Query("familyId") familyId:String?,
        @Query("userId") userId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<DeleteFamilyMemberResponse>


    //设备分组列表接口
    @GET("/familyDeviceGroup/userGroupList")
    fun userGroupList(
        @Query("familyId") familyId:String?,
        @Query("pageNumber") pageNumber:Int,
        @Query("pageSize") pageSize:Int,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<GroupResponse>


    //设备分组创建接口
    @POST("/familyDeviceGroup/userGroupAdd")
    fun userGroupAdd(
        @Query("familyId") familyId:String?,
        @Query("groupName") groupName:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<AddGroupResponse>


    //设备分组删除接口
    @POST("/familyDeviceGroup/userGroupDel")
    fun userGroupDel(
        @Query("groupId") groupId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<DeleteGroupResponse>


    //设备分组编辑接口
    @POST("/familyDeviceGroup/edit")
    fun userGroupEdit(
        @Query("groupId") groupId:String?,
        @Query("groupName") groupName:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<EditGroupResponse>


    //设备分组下列表接口
    @GET("/familyGroupDevice/list")
    fun familyGroupDeviceList(
        @Query("groupId") groupId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<GroupEquipmentResponse>


    //分组下设备批量创建接口
    @POST("/familyGroupDevice/batchAdd")
    fun userGroupDeviceAdd(
        @Query("familyDeviceIds") familyDeviceIds:String?,
        @Query("groupId") groupId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<GroupAddDeviceResponse>


    //分组下设备删除接口
    @POST("/familyGroupDevice/userGroupDel")
    fun userGroupDeviceDel(
        @Query("groupDeviceId") groupDeviceId:String?,
        @Query("groupId") groupId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<DeleteGroupDelResponse>


    //子设备删除接口
    @POST("/familyDevice/userFamilyDeviceDel")
    fun userFamilyDeviceDel(
        @Query("familyDeviceId") familyDeviceId:String?,
        @Query("familyId") familyId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<DeleteDeviceResponse>


    //搜索网关设备接口---通讯接口
    @GET("/familyDevice/searchMiniboxd")
    fun searchMiniboxd(
        @Query("familyId") familyId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<EquipmentResponse>

    //激活网关设备接口---通讯接口
    @POST("/familyDevice/activationMinibox")
    fun activationMinibox(
        @Query("iotId") iotId:String?,
        @Query("familyId") familyId:String?,
        @Query("id") id:String?,
        @Query("type") type:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<EquipmentActivationResponse>

    //子设备修改昵称接口
    @POST("/familyDevice/editNikeName")
    fun editNikeName(
        @Query("familyDeviceId") familyDeviceId:String?,
        @Query("familyId") familyId:String?,
        @Query("nikeName") nikeName:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<EditDeviceNickResponse>


    //检查APP版本更新接口
    @POST("/base/checkAppVersion")
    fun checkAppVersion(
        @Query("type") type:String,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<CheckAppVersionResponse>


    //在线反馈类型接口
    @GET("/feedType/list")
    fun feedTypeList(
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<FeedbackResponse>


    //我的反馈列表接口
    @GET("/feedBack/list")
    fun feedBackList(
        @Query("pageNumber") pageNumber:Int?,
        @Query("pageSize") pageSize:Int?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<MyFeedbackResponse>


    //添加反馈接口
    @POST("/feedBack/add")
    fun addFeedback(
        @Query("feedBackType") feedBackType:String?,
        @Query("feedDesc") feedDesc:String?,
        @Query("contactMobile") contactMobile:String?,
        @Query("feedDescFile") feedDescFile:String?,
        @Query("occerTime") occerTime:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<AddFeedBackResponse>


    //问题列表接口
    @GET("/help/list")
    fun helpList(
        @Query("pageNumber") pageNumber:Int?,
        @Query("pageSize") pageSize:Int?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<ProblemResponse>


    //注销申请接口
    @POST("/user/close")
    fun logout(
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<LogoutResponse>


    //撤回注销接口
    @POST("/user/unclose")
    fun unLogout(
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<CancelLogoutResponse>


    //查看注销申请状态接口
    @POST("/user/closeStatus")
    fun closeStatus(
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<LogotStatusBean>

    /**
     * Shares /intelligence/list with scenesListHome. state is a non-null String and is always
     * sent, while the other filters drop out when null. Retrofit appends query values in
     * declaration order, so (1, null, "x", null, null) becomes ?intelligenceType=1&state=x.
     */
    @GET("/intelligence/list")
    fun scenesList(
        @Query("intelligenceType") intelligenceType:Int?,
        @Query("familyId" ) familyId:String?,
        @Query("state") state:String,
        @Query("pageNumber") pageNumber:Int?,
        @Query("pageSize") pageSize:Int?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<SceneResonse>



    /**
     * Adds a nullable place filter between intelligenceType and familyId, and decodes into
     * SceneHomeResonse instead of SceneResonse. The caller's choice of method fixes which type the
     * reply from the shared path is parsed into.
     */
    @GET("/intelligence/list")
    fun scenesListHome(
        @Query("intelligenceType") intelligenceType:Int?,
        @Query("place") place:Int?,
        @Query("familyId" ) familyId:String?,
        @Query("state") state:String,
        @Query("pageNumber") pageNumber:Int?,
        @Query("pageSize") pageSize:Int?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<SceneHomeResonse>

    /**
     * Both ids are nullable query values. With intelligenceId null the request still goes out,
     * just without that parameter, rather than failing on the client.
     */
    @GET("/intelligence/detail")
    fun intelligenceDetail(
        @Query("familyId") familyId:String?,
        @Query("intelligenceId") intelligenceId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<IntelligenceDetailResponse>

    /**
     * Sends the same familyId and intelligenceId query pair as intelligenceDetail, but as a GET to
     * /intelligence/del. The ids read for a detail view can be passed through unchanged.
     */
    @GET("/intelligence/del")
    fun intelligenceDel(
        @Query("familyId") familyId:String?,
        @Query("intelligenceId") intelligenceId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<DeleteIntelligenceResponse>

    /**
     * POST with only query parameters and an empty body. It shares ExecuteIntelligenceResponse
     * with intelligenceAble, so one result handler can serve both.
     */
    @POST("/intelligence/execute")
    fun intelligenceExecute(
        @Query("familyId") familyId:String?,
        @Query("intelligenceId") intelligenceId:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<ExecuteIntelligenceResponse>


    /**
     * Takes the same two ids as intelligenceExecute, plus state as a nullable Int sent as decimal
     * text, such as state=0. A null state is omitted from the URL.
     */
    @POST("/intelligence/able")
    fun intelligenceAble(
        @Query("familyId") familyId:String?,
        @Query("intelligenceId") intelligenceId:String?,
        @Query("state") state:Int?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<ExecuteIntelligenceResponse>

    /**
     * Sends every scene attribute as its own nullable query value, in declared order, with no
     * body. A call with only familyId and scenesName set yields just those two parameters.
     * isDefault and sort are Strings, so numeric values must be turned into text by the caller.
     */
    @POST("/scenes/add")
    fun addScenes(
        @Query("familyId") familyId:String?,
        @Query("autoCondition") autoCondition:String?,
        @Query("autoScenes") autoScenes:String?,
        @Query("autoTime") autoTime:String?,
        @Query("scenesIco") scenesIco:String?,
        @Query("scenesName") scenesName:String?,
        @Query("isDefault") isDefault:String?,
        @Query("sort") sort:String?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<AddScenarioResponse>

    @POST("/intelligence/edit")
    fun intelligenceEdit(
        @Body intelligenceVo:IntelligenceRequest?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<AddIntelligenceResponse>

    /**
     * Paged message list filtered by messageType. All three values are nullable and left out when
     * null, so pageNumber = 1 and pageSize = 20 with no type sends ?pageNumber=1&pageSize=20.
     */
    @GET("/userMessage/list")
    fun userMessageList(
        @Query("messageType") messageType:Int?,
        @Query("pageNumber") pageNumber:Int?,
        @Query("pageSize") pageSize:Int?,
        @HeaderMap headers: Map<String,String> = HttpHeaderConfig.loginHeader()
    ): Call<MessageResponse>


}
