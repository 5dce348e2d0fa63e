/*
 * Gates cloud-game launches and caches per-game screen orientation. checkLogin and
 * checkRealCertification run the callback only when the user passes that check; otherwise they
 * open the login or certification screen instead. checkOrientation reads the cached orientation
 * flag, and only on a cache miss does it fetch game info over the network. add2history writes that
 * same key, so later checks skip the request. checkCloudCanPlay asks the server separately whether
 * the user may enter a cloud game.
 */
package com.sy277.v30.cloud.model

import android.content.Context
import android.content.Intent
import com.mvvm.http.HttpHelper
import com.sy277.app.BaseApp
import com.sy277.app.R
import com.sy277.app.config.URL
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.tool.ToastT
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.login.LoginActivity
import com.sy277.app.core.view.user.CertificationFragment
import com.sy277.app.model.UserInfoModel
import com.sy277.app.network.OkGoApiBuilder
import com.sy277.v27.external.RobotApi
import com.sy277.v28.ui.ChildCertificationDialog
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.TreeMap

class CloudGameHelper{

    fun checkLogin(context: Context,cb:()->Unit){
        if(UserInfoModel.getInstance().isLogined){
            cb.invoke()
        }else{
            // The callback is not invoked after login starts, so the caller must trigger the
            // action again.
            context.startActivity(Intent(context,LoginActivity::class.java))
        }
    }

    fun checkRealCertification(context: Context,cb:()->Unit){
        if(UserInfoModel.getInstance().hasRealNameCertificate()){
            //判断是否是未成年
            if(UserInfoModel.getInstance().isChild) {
                //是未成年
                ChildCertificationDialog().showDialog(context) { }
            }else{
                //不是未成年
                cb()
            }
        }else{
            //未实名认证
            FragmentHolderActivity.startFragmentInActivity(context, CertificationFragment.newInstance(BaseApp.getS(R.string.string_certification_tip_2)))
        }
    }

    fun checkOrientation(id:String,cb:(isLandscape: Boolean)->Unit){
        val mmkv = MMKV.defaultMMKV()
        val key = "CG_GAMEDETAIL_${id}"
        // A stored false must be told apart from a missing key, so containsKey is checked before
        // decoding. The default true is never used on this branch.
        if(mmkv.containsKey(key)){
            cb.invoke(mmkv.decodeBool(key, true))
        }else{
            getCloudGameInfo(id, cb)
        }
    }

    fun getCloudGameInfo(id:String,cb: (isLandscape: Boolean) -> Unit){
        try {
            HttpHelper.getInstance().doGet("${URL.CloudGameInfoUrl}$id", CloudGameInfoCallback(id, cb, this))
        }catch (e:Exception){
            e.printStackTrace()
            ToastT.error("云游戏数据解析失败")
            // Falls back to the cache or to landscape (true), so cb still runs once. This catch
            // only sees exceptions thrown synchronously by doGet.
            onCacheOrientation(id, cb)
            RobotApi.uploadCloudError("服务器", "0",id, "0", "云游戏数据解析失败,请检查服务器,"+"链接:${URL.CloudGameInfoUrl}${id}")
        }
    }

    fun onCacheOrientation(id:String,cb: (isLandscape: Boolean) -> Unit){
        val isLandscape = MMKV.defaultMMKV().getBoolean("CG_GAMEDETAIL_${id}", true)
        cb.invoke(isLandscape)
    }

    fun checkCloudCanPlay(cb: (isCan: Boolean) -> Unit){
        // Encryption and the request run on the IO dispatcher; cb then runs on whichever thread
        // doPost's callback uses.
        CoroutineScope(Dispatchers.IO).launch {
            val postData = TreeMap<String, String>()
            postData["api"] = "check_able_enter_vegame"

            // The plain TreeMap holding the api name is sent only in encrypted form under "data",
            // alongside the token.
            val aesData: String = OkGoApiBuilder().createPostData(postData)
            val params = TreeMap<String, String>()
            params["data"] = aesData
            params["aeskey_token"] = BaseApp.instance().aesToken

            HttpHelper.getInstance().doPost(URL.getHttpUrl(), params) { str: String ->
                try {
                    val jsonObject = JSONObject(str)
                    if (jsonObject.optString("state", "err") == "ok") {
                        val dataObj = jsonObject.optJSONObject("data")
                        if (dataObj != null) {
                            val isAbleEnter = dataObj.optInt("status", 0) == 1
                            if (isAbleEnter) {
                                cb.invoke(true)
                                // Returning here keeps the fallback below from firing a second
                                // callback.
                                return@doPost
                            }
                        }
                    }
                } catch (e: Exception) {
                    println("请求失败.")
                }
                // Reached for a non-ok state, missing data, a status other than 1, or a parse
                // exception, so cb is called exactly once.
                cb.invoke(false)
            }
        }
    }

    fun add2history(infoVo:GameInfoVo,isLandscape:Boolean){
        // Uses the same key format that checkOrientation and onCacheOrientation read.
        MMKV.defaultMMKV().encode("CG_GAMEDETAIL_${infoVo.gameid}", isLandscape)
    }
}
