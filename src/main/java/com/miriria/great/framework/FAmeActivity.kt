package com.miriria.great.framework

import androidx.appcompat.app.AppCompatActivity

/**
 * FAME activity基类
 */
open class FAmeActivity : AppCompatActivity() {
}
