/*
 * Shows the app's main screen, a bottom-navigation host that swaps four fragments, with a top
 * status pill and warning banner reflecting whether Shizuku is installed, running and authorized.
 * Three Shizuku listeners, onCreate and onResume all funnel into refreshShizukuStatus, which
 * repaints the indicators and forwards a single ready flag to the visible fragment if it
 * implements ShizukuStatusListener. The pill, the banner button and the first-launch dialog share
 * openShizukuOrRequestPermission, which opens a web page, requests permission or launches the
 * Shizuku app. Listeners are registered in onCreate and must be removed in onDestroy using the
 * same stored instances.
 */
package com.dradatro.optimizer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import rikka.shizuku.Shizuku

class MainActivity : AppCompatActivity() {

    private lateinit var bottomNav: BottomNavigationView
    private lateinit var shizukuTopDot: View
    private lateinit var shizukuTopText: TextView
    private lateinit var shizukuWarningBanner: View
    private lateinit var shizukuWarningText: TextView
    private lateinit var shizukuOpenBtn: View

    /**
     * Ensures the Shizuku app is auto-opened at most once per activity instance when the service
     * is stopped, so returning from it and triggering onResume does not reopen it in a loop; being
     * a plain field, it resets when the activity is recreated.
     */
    private var autoLaunchedShizuku = false

    /**
     * Each Shizuku callback posts to runOnUiThread, so the view updates in refreshShizukuStatus
     * run on the main thread whichever thread delivers the event.
     */
    private val shizukuPermissionListener =
        Shizuku.OnRequestPermissionResultListener { _, _ ->
            runOnUiThread { refreshShizukuStatus() }
        }

    private val binderReceivedListener = Shizuku.OnBinderReceivedListener {
        runOnUiThread { refreshShizukuStatus() }
    }

    private val binderDeadListener = Shizuku.OnBinderDeadListener {
        runOnUiThread { refreshShizukuStatus() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Views are bound before the listeners are registered because the sticky listener can call
        // refreshShizukuStatus at once, and touching an unset lateinit view would throw.
        shizukuTopDot = findViewById(R.id.shizuku_top_dot)
        shizukuTopText = findViewById(R.id.shizuku_top_text)
        shizukuWarningBanner = findViewById(R.id.shizuku_warning_banner)
        shizukuWarningText = findViewById(R.id.shizuku_warning_text)
        shizukuOpenBtn = findViewById(R.id.shizuku_open_btn)
        bottomNav = findViewById(R.id.bottom_nav)

        // Click the Shizuku indicator pill to open the Shizuku app
        findViewById<View>(R.id.shizuku_indicator_container).setOnClickListener {
            openShizukuOrRequestPermission()
        }

        // Click the button in the warning banner
        shizukuOpenBtn.setOnClickListener {
            openShizukuOrRequestPermission()
        }

        // Bottom navigation
        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Each branch returns true from replaceFragment, which tells the navigation view
                // to show the item as selected; unknown ids return false and leave the selection
                // unchanged.
                R.id.nav_home -> replaceFragment(HomeFragment())
                R.id.nav_apps -> replaceFragment(AppsFragment())
                R.id.nav_network -> replaceFragment(NetworkFragment())
                R.id.nav_system -> replaceFragment(SystemFragment())
                else -> false
            }
        }

        // Register Shizuku listeners
        Shizuku.addBinderReceivedListenerSticky(binderReceivedListener)
        Shizuku.addBinderDeadListener(binderDeadListener)
        Shizuku.addRequestPermissionResultListener(shizukuPermissionListener)

        // Show first-launch setup instructions
        checkFirstLaunchSetup()

        // On recreation the fragment manager restores the previous fragment, so replacing it here
        // would discard that state; only a fresh start forces Home.
        if (savedInstanceState == null) {
            bottomNav.selectedItemId = R.id.nav_home
            replaceFragment(HomeFragment())
        }

        refreshShizukuStatus()
    }

    override fun onResume() {
        super.onResume()
        refreshShizukuStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The same listener instances held in fields must be removed, otherwise Shizuku keeps
        // references to a destroyed activity and calls back into its views.
        Shizuku.removeBinderReceivedListener(binderReceivedListener)
        Shizuku.removeBinderDeadListener(binderDeadListener)
        Shizuku.removeRequestPermissionResultListener(shizukuPermissionListener)
    }

    private fun replaceFragment(fragment: Fragment): Boolean {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
        return true
    }

    /**
     * Refresh the Shizuku status indicators and notify the current
     * fragment about the new state.
     */
    fun refreshShizukuStatus() {
        // The checks are ordered by precedence: not installed beats not running, which beats
        // missing permission. For example, installed and running without permission gives the
        // yellow dot, "Permission Needed", a visible banner and false passed to the fragment; only
        // all three true gives green, a hidden banner and true.
        val installed = ShizukuManager.isShizukuInstalled(this)
        val running = ShizukuManager.isShizukuRunning()
        val hasPermission = ShizukuManager.hasPermission()

        if (!installed) {
            shizukuTopText.text = "Not Installed"
            shizukuTopDot.setBackgroundResource(R.drawable.status_dot_red)
            shizukuWarningText.text = "⚠ Shizuku app is not installed. Tap setup to install."
            shizukuWarningBanner.visibility = View.VISIBLE
        } else if (!running) {
            shizukuTopText.text = "Service Stopped"
            shizukuTopDot.setBackgroundResource(R.drawable.status_dot_red)
            shizukuWarningText.text = "⚠ Shizuku service is not running. Open Shizuku to start it."
            // The flag is set before the call so the launch happens only once even if this method
            // runs again while Shizuku is still stopped.
            if (!autoLaunchedShizuku) {
                autoLaunchedShizuku = true
                openShizukuOrRequestPermission()
            }
            shizukuWarningBanner.visibility = View.VISIBLE
        } else if (!hasPermission) {
            shizukuTopText.text = "Permission Needed"
            shizukuTopDot.setBackgroundResource(R.drawable.status_dot_yellow)
            shizukuWarningText.text = "⚠ Shizuku permission required for system optimization."
            shizukuWarningBanner.visibility = View.VISIBLE
        } else {
            shizukuTopText.text = "Connected"
            shizukuTopDot.setBackgroundResource(R.drawable.status_dot_green)
            shizukuWarningBanner.visibility = View.GONE
        }

        // Notify current fragment about Shizuku status change
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (currentFragment is ShizukuStatusListener) {
            currentFragment.onShizukuStatusUpdated(installed && running && hasPermission)
        }
    }

    /**
     * Interface for fragments to react to Shizuku status changes.
     */
    interface ShizukuStatusListener {
        fun onShizukuStatusUpdated(isReady: Boolean)
    }

    /**
     * Open the Shizuku app or request permission.
     * If Shizuku is running without permission, request it.
     * Otherwise launch the Shizuku app.
     * If Shizuku is not installed, open the Shizuku website.
     */
    private fun openShizukuOrRequestPermission() {
        if (!ShizukuManager.isShizukuInstalled(this)) {
            openUrl("https://shizuku.dev/")
            return
        }

        // A permission request is only attempted while the service runs; a stopped service falls
        // through to launching the app so the user can start it there.
        if (ShizukuManager.isShizukuRunning() && !ShizukuManager.hasPermission()) {
            ShizukuManager.requestPermission()
            return
        }

        // Try to launch Shizuku app
        val shizukuPackage = "moe.shizuku.privileged.api"
        // The launch intent is null when the package has no launcher activity, in which case only
        // a toast is shown.
        val launchIntent = packageManager.getLaunchIntentForPackage(shizukuPackage)
        if (launchIntent != null) {
            startActivity(launchIntent)
        } else {
            Toast.makeText(this, "Install Shizuku from shizuku.dev first", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Show first-launch setup instructions dialog.
     */
    private fun checkFirstLaunchSetup() {
        val prefs = getSharedPreferences("dradatro_prefs", MODE_PRIVATE)
        val isFirstLaunch = prefs.getBoolean("first_launch", true)

        if (isFirstLaunch) {
            // The flag is written before checking Shizuku, so the dialog can appear only on the
            // very first launch; if Shizuku is already running with permission then, it is never
            // shown later.
            prefs.edit().putBoolean("first_launch", false).apply()

            if (!ShizukuManager.isShizukuRunning() || !ShizukuManager.hasPermission()) {
                AlertDialog.Builder(this)
                    .setTitle("DRADATRO Setup Instructions")
                    .setMessage(
                        "Welcome to DRADATRO!\n\n" +
                        "This app uses Shizuku for ADB-level privileges without root.\n\n" +
                        "1. Install and open the Shizuku app.\n" +
                        "2. Start Shizuku via Wireless Debugging or ADB.\n" +
                        "3. Grant DRADATRO authorization when prompted."
                    )
                    .setPositiveButton("Open Shizuku Setup") { _, _ ->
                        openShizukuOrRequestPermission()
                    }
                    .setNegativeButton("Dismiss", null)
                    .show()
            }
        }
    }

    private fun openUrl(url: String) {
        // Any failure to start the view intent, such as no activity able to handle it, is reduced
        // to a short toast instead of crashing.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Toast.makeText(this, "No browser available", Toast.LENGTH_SHORT).show()
        }
    }
}
