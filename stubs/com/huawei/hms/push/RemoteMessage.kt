// Stand-in for Huawei HMS Push: a pushed message (no fields are read by the app).
package com.huawei.hms.push

class RemoteMessage
