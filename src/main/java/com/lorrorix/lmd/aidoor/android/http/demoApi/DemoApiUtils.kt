/*
 * Wraps endpoints of the API object returned by ApiFactory.getDemoAPI() in top-level functions,
 * each of which builds one call and enqueues it with a new EnqueueCallback made from the caller's
 * context and isNomal flag. Every function returns Unit, so results and errors reach the app only
 * through that callback. If getDemoAPI() yields null, the safe-call chain skips the request, with
 * no error and no callback. A few functions add logic: scenesList picks an endpoint by place, the
 * profile edits and modifyInfoPush wrap values in request objects, and checkAppVersion sends a
 * fixed platform string.
 */
package com.lorrorix.lmd.aidoor.android.http.demoApi

import android.content.Context

import com.lorrorix.lmd.aidoor.android.beans.request.IntelligenceRequest
import com.lorrorix.lmd.aidoor.android.beans.request.PushRequest
import com.lorrorix.lmd.aidoor.android.beans.request.UserHeadPicRequest
import com.lorrorix.lmd.aidoor.android.beans.request.UserNickRequest
import com.lorrorix.lmd.aidoor.android.beans.request.UserSexRequest
import com.lorrorix.lmd.aidoor.android.http.ApiFactory
import com.lorrorix.lmd.aidoor.android.http.EnqueueCallback
import com.lorrorix.lmd.aidoor.android.util.EquipmentUtils

/**
 * 发送短信
 */
fun sendSmsCode(phone:String,scene:Int=1, context: Context,isNomal:Boolean=false) {
    // scene defaults to 1 and comes before context, so a caller that skips it must name the
    // argument. sendSmsCode(p, context = ctx) compiles, but sendSmsCode(p, ctx) fails because ctx
    // would fill the Int slot.
    ApiFactory.getDemoAPI()?.sendSmsCode(phone,scene)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 手机号注册
 */
fun userRegister(phone:String,password:String,yzm:String, context: Context,isNomal:Boolean=false) {
    // Phone, password and code are forwarded in that order with no checks, so blank or malformed
    // values go to the server as they are.
    ApiFactory.getDemoAPI()?.userRegister(phone,password,yzm)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 账号密码登陆
 */
fun userLoginByAccount(phone:String,password:String, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userLoginByAccount(phone,password)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 验证码登陆
 */
fun userLoginByMobile(phone:String,code:String, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userLoginByMobile(phone,code)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 忘记密码
 */
fun modifyPassWord(phone:String,password:String,yzm:String, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.modifyPassWord(phone,password,yzm)?.enqueue(EnqueueCallback(context,isNomal))
}


/**
 * 我的家庭分页列表
 */
fun userFamilyList( context: Context,isNomal:Boolean=false) {
    // Takes no paging arguments, unlike the other list calls here, so any paging happens in the
    // API method or on the server.
    ApiFactory.getDemoAPI()?.userFamilyList()?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 家庭设备分页列表
 */
fun userFamilyDeviceList(familyId:String?, pageNumber:Int=1, pageSize:Int=10, context: Context,isNomal:Boolean=false) {
    // pageNumber and pageSize are non-null Int with defaults 1 and 10. A call with only familyId
    // and a named context requests page 1 with 10 rows.
    ApiFactory.getDemoAPI()?.userFamilyDeviceList(familyId,pageNumber,pageSize)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 我的家庭执行列表
 */
fun userGroupList(familyId:String?, pageNumber:Int=1, pageSize:Int=10, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userGroupList(familyId,pageNumber,pageSize)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 我的家庭智能分页列表
 */
fun scenesList(
    intelligenceType: Int? = 0,
    place: Int? = 0,
    familyId: String?,
    pageNumber: Int? = 1,
    pageSize: Int? = 10,
    context: Context,
    isNomal: Boolean = false
) {
    // place is an Int?, so the comparison is with boxed 0: a null place is not equal to 0 and is
    // sent to scenesListHome. For example, place = 3 uses scenesListHome with 3, while the default
    // 0 uses scenesList, which takes no place argument.
    if (place != 0) {
        // The literal "2" sits in the same position after familyId in both branches, so a change
        // to it must be made in both calls.
        ApiFactory.getDemoAPI()?.scenesListHome(
            intelligenceType,
            place,
            familyId,
            "2",
            pageNumber,
            pageSize
        )?.enqueue(EnqueueCallback(context, isNomal))
    } else {
        ApiFactory.getDemoAPI()?.scenesList(
            intelligenceType,
            familyId,
            "2",
            pageNumber,
            pageSize
        )?.enqueue(EnqueueCallback(context, isNomal))
    }

}

/**
 * 查询设备状态
 */
fun getMiniboxStatus(
    iotId: String?,
    familyId: String?,
    deviceTokens: String?,
    typeCode: String?,
    context: Context,
    isNomal: Boolean = false
) {
    // All four identifiers are nullable and forwarded unchanged; nothing here checks that iotId or
    // familyId is set.
    ApiFactory.getDemoAPI()?.getMiniboxStatus(iotId,familyId,deviceTokens, typeCode)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 查询绑定设备列表
 */
fun searchMiniboxd(familyId: String?, context: Context, isNomal: Boolean = false) {
    ApiFactory.getDemoAPI()?.searchMiniboxd(familyId)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 启动绑定
 */
fun activationMinibox(
    iotId: String?,
    familyId: String?,
    id: String?,
    type: String?,
    context: Context,
    isNomal: Boolean = false
) {
    // Argument order is iotId, familyId, id, type, the same as getMiniboxStatus except that the
    // last two differ, so positional callers must match this list.
    ApiFactory.getDemoAPI()?.activationMinibox(iotId,familyId,id, type)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 功能控制
 */

fun controlMinibox(iotId: String?, familyId: String?, actionCode: String?, id: String?, type: String?, context: Context, isNomal: Boolean = false) {
    // actionCode sits between familyId and id; all five strings are passed through as given.
    ApiFactory.getDemoAPI()?.controlMinibox(iotId,familyId, actionCode,id, type)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 家庭执行新增
 */
fun userGroupAdd(familyId:String?,groupName:String?, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userGroupAdd(familyId,groupName)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 家庭执行编辑
 */
fun userGroupEdit(groupId:String?,groupName:String?, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userGroupEdit(groupId,groupName)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 家庭执行删除
 */
fun userGroupDel(groupId:String?, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userGroupDel(groupId)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 家庭已添加设备列表
 */
fun userFamilyDeviceListAll(familyId:String?,pageNumber:Int? = 1, pageSize:Int? = 10, context: Context,isNomal:Boolean=false) {
    // Unlike userFamilyDeviceList, pageNumber and pageSize are Int?, so a caller can pass null
    // explicitly instead of the defaults 1 and 10.
    ApiFactory.getDemoAPI()?.userFamilyDeviceListAll(familyId,pageNumber,pageSize)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 我的家庭新增
 */
fun userFamilyAdd(familyAddress:String?,familyName:String?=null,familyAimension:String?=null,familyLongitude:String?=null, context: Context,isNomal:Boolean=false) {
    // Only familyAddress lacks a default; name and the two coordinate strings default to null, so
    // a call that gives only the address sends three nulls.
    ApiFactory.getDemoAPI()?.userFamilyAdd(familyAddress,familyName,familyAimension,familyLongitude)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 我的家庭编辑
 */
fun userFamilyedit(familyId:String?,familyAddress:String?,familyName:String?=null,familyAimension:String?=null,familyLongitude:String?=null, context: Context,isNomal:Boolean=false) {
    // Same fields as userFamilyAdd with familyId first; the optional fields default to null, so a
    // call that skips them sends null for them as well.
    ApiFactory.getDemoAPI()?.userFamilyedit(familyId,familyAddress,familyName,familyAimension,familyLongitude)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 家庭成员列表
 */
fun familyMemberList(familyId:String?, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.familyMemberList(familyId)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 家庭成员新增
 */
fun familyMemberAdd(familyId:String?,mobile:String?,userName:String?, isManager:Int?=0,context: Context,isNomal:Boolean=false) {
    // isManager defaults to 0 and is nullable, so an explicit null is forwarded rather than
    // replaced by 0.
    ApiFactory.getDemoAPI()?.familyMemberAdd(familyId,mobile,userName,isManager)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 我的家庭删除
 */
fun userFamilyDel(familyId:String?, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userFamilyDel(familyId)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 家庭成员删除
 */
fun familyMemberDel(familyId:String?,userId:String?, context: Context,isNomal:Boolean=false) {
    // Needs both familyId and userId, so the member is removed within the given family.
    ApiFactory.getDemoAPI()?.familyMemberDel(familyId,userId)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 帮助与协议分页列表
 */
fun helpList(pageNumber:Int?=1, pageSize:Int?=10, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.helpList(pageNumber,pageSize)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 获取用户信息
 */
fun userInfo( context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userInfo()?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 修改用户昵称
 */
fun modifyInfoNick(userNickName:String?, context: Context,isNomal:Boolean=false) {
    // Wraps the nickname in a UserNickRequest and sets only userName; any other field keeps
    // whatever the class gives it by default.
    val data=UserNickRequest()
    data.userName=userNickName
    ApiFactory.getDemoAPI()?.modifyInfoNick(data)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 修改用户头像
 */
fun modifyInfoHeadPic(userHeadpic:String?, context: Context,isNomal:Boolean=false) {
    // Only userHeadpic is set on the new request object; the value is passed as given.
    val data= UserHeadPicRequest()
    data.userHeadpic=userHeadpic
    ApiFactory.getDemoAPI()?.modifyInfoHeadPic(data)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 修改用户性别
 */
fun modifyInfoSex(sex:Int?, context: Context,isNomal:Boolean=false) {
    // sex is an Int? copied into the request as-is, so null reaches the request too.
    val data= UserSexRequest()
    data.sex=sex
    ApiFactory.getDemoAPI()?.modifyInfoSex(data)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 修改用户手机号
 */
fun modifyMobile(mobile:String?,yzm:String?, context: Context,isNomal:Boolean=false) {
    // Phone number and code go through in this order without checks.
    ApiFactory.getDemoAPI()?.modifyMobile(mobile,yzm)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 提交反馈信息
 */
fun addFeedback(feedBackType:String?,feedDesc:String?,contactMobile:String?,feedDescFile:String?,occerTime:String?, context: Context,isNomal:Boolean=false) {
    // All five feedback fields are nullable strings passed in this order; occerTime is a string,
    // so any time formatting is the caller's job.
    ApiFactory.getDemoAPI()?.addFeedback(feedBackType,feedDesc,contactMobile,feedDescFile,occerTime)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 反馈问题分类列表
 */
fun feedTypeList( context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.feedTypeList()?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 意见反馈列表
 */
fun feedBackList(pageNumber:Int?=1, pageSize:Int?=10, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.feedBackList(pageNumber,pageSize)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 关于我们
 */
fun aboutUs( context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.aboutUs()?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 售后服务
 */
fun afterSales( context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.afterSales()?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 用户协议
 */
fun userAgreement( context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userAgreement()?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 隐私策略
 */
fun privacyAgreement( context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.privacyAgreement()?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 保存场景
 */
fun addScenes(familyId:String?=null,autoCondition:String?=null,autoScenes:String?=null,
autoTime:String?=null,scenesIco:String?=null,
scenesName:String?=null,isDefault:String?=null,sort:String?=null, context: Context,isNomal:Boolean=false) {
    // Every scene field defaults to null, so a call with only context sends eight nulls; the order
    // of the eight values must match the API method exactly.
    ApiFactory.getDemoAPI()?.addScenes(familyId,autoCondition,autoScenes,
        autoTime,scenesIco,
        scenesName,isDefault,sort)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 消息推送token
 */
fun modifyInfoPush(deviceTokens: String? = null, context: Context, isNomal: Boolean = false) {
    // Builds PushRequest from device data read at call time; brand, device name and OS version
    // come from EquipmentUtils, and the push token defaults to null.
    val data = PushRequest()
    data.deviceFactory = EquipmentUtils.getBrand()
    data.deviceName = EquipmentUtils.getDeviceName()
    data.deviceTokens = deviceTokens
    data.deviceVersion = EquipmentUtils.getSystemVersion()
    // deviceType "1" and appVersion 1 are fixed literals, so every call sends the same values
    // whatever the real app build is.
    data.deviceType = "1"
    data.appVersion = 1
    ApiFactory.getDemoAPI()?.modifyInfoPush(data)?.enqueue(EnqueueCallback(context, isNomal))
}
/**
 * 家庭执行已添加设备列表
 */
fun familyGroupDeviceList(groupId:String?, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.familyGroupDeviceList(groupId)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 家庭执行设备新增
 */
fun userGroupDeviceAdd(familyDeviceId:String?,groupId:String?, context: Context,isNomal:Boolean=false) {
    // familyDeviceId comes before groupId here, the reverse of how the group comes first in
    // userGroupEdit and userGroupDel.
    ApiFactory.getDemoAPI()?.userGroupDeviceAdd(familyDeviceId,groupId)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 家庭执行设备删除
 */
fun userGroupDeviceDel(groupDeviceId:String?,groupId:String?, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userGroupDeviceDel(groupDeviceId,groupId)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 我的家庭设备删除
 */
fun userFamilyDeviceDel(familyDeviceId:String?,familyId:String?, context: Context,isNomal:Boolean=false) {
    // familyDeviceId comes before familyId, the reverse of familyDeviceDetail, so positional
    // callers must check the order.
    ApiFactory.getDemoAPI()?.userFamilyDeviceDel(familyDeviceId,familyId)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 用户消息分页列表
 */
fun userMessageList(messageType:Int?=1, pageNumber:Int?=1, pageSize:Int?=10, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.userMessageList(messageType,pageNumber,pageSize)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 用户消息删除
 */
fun userMessageDel(messageIds:String?, context: Context,isNomal:Boolean=false) {
    // messageIds is a single string forwarded whole; this function does not split or join ids.
    ApiFactory.getDemoAPI()?.userMessageDel(messageIds)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 用户消息已读
 */
fun readMessage(messageIds:String?, context: Context,isNomal:Boolean=false) {
    ApiFactory.getDemoAPI()?.readMessage(messageIds)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 退出
 */
fun logout( context: Context,isNomal:Boolean=false) {
    // Sends no token or user argument, so which session ends depends on what the API object adds
    // to the request.
    ApiFactory.getDemoAPI()?.logout()?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 注销账户
 */
fun unLogout(context: Context, isNomal: Boolean = false) {
    ApiFactory.getDemoAPI()?.unLogout()?.enqueue(EnqueueCallback(context, isNomal))
}

/**
 * 账号冻结
 */
fun closeStatus(context: Context, isNomal: Boolean = false) {
    ApiFactory.getDemoAPI()?.closeStatus()?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 版本检测
 */
fun checkAppVersion( context: Context,isNomal:Boolean=false) {
    // The platform string "android" is fixed here, so callers pass only context and isNomal.
    ApiFactory.getDemoAPI()?.checkAppVersion("android")?.enqueue(EnqueueCallback(context,isNomal))
}


/**
 * 智能编辑
 */
fun intelligenceEdit(intelligenceRequest: IntelligenceRequest?, context: Context, isNomal: Boolean = false) {
    // The request object, which may be null, goes to the API unchanged; the caller fills it.
    ApiFactory.getDemoAPI()?.intelligenceEdit(intelligenceRequest)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 智能删除
 */
fun intelligenceDel(familyId: String?, intelligenceId: String?, context: Context, isNomal: Boolean = false) {
    ApiFactory.getDemoAPI()?.intelligenceDel(familyId,intelligenceId)?.enqueue(EnqueueCallback(context,isNomal))
}
/**
 * 智能执行
 */
fun intelligenceExecute(familyId: String?, intelligenceId: String?, context: Context, isNomal: Boolean = false) {
    ApiFactory.getDemoAPI()?.intelligenceExecute(familyId,intelligenceId)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 智能开启关闭
 */
fun intelligenceAble(familyId: String?, intelligenceId: String?, state: Int?, context: Context, isNomal: Boolean = false) {
    // state is an Int? passed as given, so its values are set by the caller.
    ApiFactory.getDemoAPI()?.intelligenceAble(familyId,intelligenceId,state)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 智能详情
 */
fun intelligenceDetail(familyId: String?, intelligenceId: String?, context: Context, isNomal: Boolean = false) {
    ApiFactory.getDemoAPI()?.intelligenceDetail(familyId,intelligenceId)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 设备详情
 */
fun familyDeviceDetail(familyId: String?, familyDeviceId: String?, context: Context, isNomal: Boolean = false) {
    // Argument order here is familyId, then familyDeviceId.
    ApiFactory.getDemoAPI()?.familyDeviceDetail(familyId,familyDeviceId)?.enqueue(EnqueueCallback(context,isNomal))
}

/**
 * 编辑设备的昵称
 */
fun editNikeName(familyDeviceId:String?,familyId:String?,nikeName:String?, context: Context,isNomal:Boolean=false) {
    // familyDeviceId comes first, then familyId and the new name, matching userFamilyDeviceDel
    // rather than familyDeviceDetail.
    ApiFactory.getDemoAPI()?.editNikeName(familyDeviceId,familyId,nikeName)?.enqueue(EnqueueCallback(context,isNomal))
}
