package com.android.apps.views.activities

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the layout of getLayoutId, then calls initializeViewComponent. With
 * getEnablePressAgainToExit on and nothing on the fragment back stack, back leaves only when pressed
 * a second time within 2 seconds.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var lastBackPressTime = 0L

    abstract fun getLayoutId(): Int

    abstract fun initializeViewComponent()

    open fun getEnablePressAgainToExit(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initializeViewComponent()
    }

    override fun onBackPressed() {
        if (getEnablePressAgainToExit() && supportFragmentManager.backStackEntryCount == 0) {
            val now = System.currentTimeMillis()
            if (now - lastBackPressTime > 2000) {
                lastBackPressTime = now
                Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show()
                return
            }
        }
        super.onBackPressed()
    }
}
