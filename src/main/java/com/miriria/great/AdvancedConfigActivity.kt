/*
 * Lets the user replace the stored base URL. The field is prefilled from
 * AppContextManager.baseUrl. Saving writes the trimmed text back, then after one second starts
 * MainActivity in a new task and kills this process.
 */
package com.miriria.great

import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.miriria.base.support.AppContextManager
import com.miriria.great.framework.FAmeActivity

class AdvancedConfigActivity : FAmeActivity() {

    private lateinit var etBaseUrlView: EditText

    private lateinit var btnSave: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adavanced_config)
        etBaseUrlView = findViewById(R.id.et_visit_host)
        btnSave = findViewById(R.id.btn_save)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Shows the whole current base URL, from index 0 to its length.
        etBaseUrlView.setText(AppContextManager.baseUrl.toCharArray(), 0, AppContextManager.baseUrl.length)
        btnSave.setOnClickListener {
            // Whitespace-only input trims to empty and is rejected with a toast.
            val input = etBaseUrlView.text.trim()
            if (input.isEmpty()) {
                Toast.makeText(this, "没有输入任何内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            AppContextManager.baseUrl = input.toString()
            // startActivity runs before killProcess, so the launch is requested before this
            // process ends.
            Handler(mainLooper).postDelayed({
                val intent = Intent(this@AdvancedConfigActivity, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                // 关闭该进程
                Process.killProcess(Process.myPid())
            }, 1000L)
        }
    }
}
