package com.beldaria.learning

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {
    override fun getMainComponentName() = "main"
}
