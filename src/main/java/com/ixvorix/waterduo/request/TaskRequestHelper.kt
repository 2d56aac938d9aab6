/*
 * Turns the task, coin, sign-in and share calls into one-line functions that take a Retrofit call
 * from the TaskRequest service and enqueue it with the caller's Callback. Every function returns
 * at once, and the result arrives later through that callback. Functions that have both a
 * signed-in and a visitor form check UserInfoManager.isLogin() at call time and pick one of them.
 * The rest send one call whatever the login state is. No state is kept beyond the shared service
 * proxy, and response bodies reach the callback unparsed.
 */
package com.ixvorix.waterduo.request

import com.ixvorix.waterduo.UserInfoManager
import okhttp3.ResponseBody
import retrofit2.Callback

object TaskRequestHelper {

    /**
     * Built once, when the object is first touched, from RequestManager.retrofit, so that Retrofit
     * instance must be usable before any function here runs.
     */
    private val request: TaskRequest = RequestManager.retrofit.create(TaskRequest::class.java)

    fun getBreakthroughList(callback: Callback<ResponseBody>) {
        request.getBreakthroughList().enqueue(callback)
    }

    fun isRedPackageFetched(callback: Callback<ResponseBody>) {
        request.isRedPackageFetched().enqueue(callback)
    }

    /**
     * Login is read on every call and not cached, so a user who signs in between two calls gets
     * the signed-in endpoint on the second. The three numbers go unchanged to either variant.
     */
    fun taskDone(taskType: Int, taskId: Int, isSport: Int, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.taskDone(taskType, taskId, isSport).enqueue(callback)
        } else {
            request.taskVisitorDone(taskType, taskId, isSport).enqueue(callback)
        }
    }

    fun getRandomCoinsInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getRandomCoinsInfo().enqueue(callback)
        } else {
            request.getVisitorRandomCoinsInfo().enqueue(callback)
        }
    }

    fun getFlyRedPackageCoinsInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getFlyRedPackageCoinsInfo().enqueue(callback)
        } else {
            request.getVisitorFlyRedPackageCoinsInfo().enqueue(callback)
        }
    }

    fun getTaskList(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getTaskList().enqueue(callback)
        } else {
            request.getVisitorTaskList().enqueue(callback)
        }
    }

    fun reportDownloadTaskDone(packageName: String, callback: Callback<ResponseBody>) {
        request.reportDownloadTaskDone(packageName).enqueue(callback)
    }

    fun getDownloadTaskList(callback: Callback<ResponseBody>) {
        request.getDownloadTaskList().enqueue(callback)
    }

    fun getSportTaskList(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getSportTaskList().enqueue(callback)
        } else {
            request.getVisitorSportTaskList().enqueue(callback)
        }
    }

    fun getCoinsInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getCoinsInfo().enqueue(callback)
        } else {
            request.getVisitorCoinsInfo().enqueue(callback)
        }
    }

    fun isCanFetchDrinkCoins(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.isCanFetchDrinkCoins().enqueue(callback)
        } else {
            request.isVisitorCanFetchDrinkCoins().enqueue(callback)
        }
    }

    fun getWXShareInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getWXShareInfo().enqueue(callback)
        } else {
            request.getVisitorWXShareInfo().enqueue(callback)
        }
    }

    fun getCheckList(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getCheckList().enqueue(callback)
        } else {
            request.getVisitorCheckList().enqueue(callback)
        }
    }

    /**
     * Because callback follows parameters that have defaults, callers that skip those parameters
     * must name it. For example, getCustomTaskDoneCoins(1, 2, callback = cb) sends isDouble 0 and
     * null for position, day, steps, packageName and isMusicRedPackage, to whichever variant the
     * login check picks.
     */
    fun getCustomTaskDoneCoins(taskType: Int, taskId: Int, isDouble: Int = 0, position: Int? = null, day: Int? = null, steps: Int? = null, packageName: String? = null, isMusicRedPackage: Int? = null, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getCustomTaskDoneCoins(taskType, taskId, isDouble, position, day, steps, packageName, isMusicRedPackage).enqueue(callback)
        } else {
            request.getVisitorCustomTaskDoneCoins(taskType, taskId, isDouble, position, day, steps, packageName, isMusicRedPackage).enqueue(callback)
        }
    }

    /**
     * doubleCoinsRequest defaults to 0, and callback again has to be passed by name when that
     * default is used.
     */
    fun check(taskType: Int, taskId: Int, signDay: Int, doubleCoinsRequest: Int = 0, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.check(taskType, taskId, signDay, doubleCoinsRequest).enqueue(callback)
        } else {
            request.visitorCheck(taskType, taskId, signDay, doubleCoinsRequest).enqueue(callback)
        }
    }

    /**
     * There is no visitor branch here or in signCreate: the same call is sent whether or not
     * isLogin() is true.
     */
    fun getSignCardInfo(callback: Callback<ResponseBody>) {
        request.getSignCardInfo().enqueue(callback)
    }

    fun signCreate(callback: Callback<ResponseBody>) {
        request.signCreate().enqueue(callback)
    }
}
