/*
 * Loads the ad configuration string from HBAdConfigManager and shows it as indented JSON in a text
 * view. If no string is available, the screen keeps its inflated layout and nothing is parsed.
 */
package com.ixvorix.waterduo.modules.me

import android.os.Bundle
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.prinotec.cnadunion.HBAdConfigManager
import com.ixvorix.waterduo.BaseActivity
import com.ixvorix.waterduo.R

class ConfigActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hb_config)
        val configString =
            HBAdConfigManager.getDownloadConfigString(this)
        if (configString.isNullOrEmpty()) return
        findViewById<TextView>(R.id.configText).text = jsonFormatter(configString)
    }

    /**
     * Parses the raw string into a JSON tree and writes it back out with pretty printing.
     * Malformed input makes JsonParser throw, and nothing here catches it.
     */
    private fun jsonFormatter(jsonString: String): String {
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonElement = JsonParser.parseString(jsonString)
        return gson.toJson(jsonElement)
    }
}
