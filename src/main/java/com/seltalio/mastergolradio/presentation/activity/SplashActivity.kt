/*
 * Shows the splash layout for 1.5 seconds, then opens MainActivity and finishes so Back does not
 * return here.
 */
package com.seltalio.mastergolradio.presentation.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.seltalio.mastergolradio.R

class SplashActivity : Activity() {
    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setContentView(R.layout.activity_splash)

        Handler().postDelayed({
            val i = Intent(this@SplashActivity, MainActivity::class.java)
            // Extras from the launching intent are copied onto MainActivity's intent.
            if (intent != null && intent.extras != null)
                i.putExtras(intent.extras!!)
            startActivity(i)
            finish()
        }, 1500)
    }
}
