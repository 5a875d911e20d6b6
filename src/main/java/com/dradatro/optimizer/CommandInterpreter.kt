/*
 * Turns a free-text request into one shell command plus metadata that describes it. parse first
 * tries every BLOCKED_PATTERNS regex and returns a fixed refusal on any match. Otherwise it walks
 * commandPatterns in list order, and each entry's regexes in order, stopping at the first regex
 * that matches the whole input. It then resolves a package id from the text, builds the command,
 * warnings, reversal and description from that entry's lambdas, and packs everything into a
 * ParsedCommand. All lists and maps here are read-only vals, so calls share no mutable state. The
 * nested function objects at the end have the same shapes as the generator lambdas but are
 * separate from them.
 */
package com.dradatro.optimizer

/**
 * Local command interpreter.
 * Parses natural language commands into shell commands, with safety guardrails.
 */
object CommandInterpreter {

    // Dangerous patterns that are automatically blocked
    private val BLOCKED_PATTERNS = listOf(
        Regex("(?i).*(factory\\s*reset|wipe\\s*data).*"),
        Regex("(?i).*(rm\\s+-rf\\s+/|rm\\s+-rf\\s*\\/system).*"),
        Regex("(?i).*(format\\s+partition|mkfs).*"),
        Regex("(?i).*(dd\\s+if=).*"),
        Regex("(?i).*(reboot\\s+(recovery|bootloader|edl)).*"),
        Regex("(?i).*(unlock\\s+bootloader|flash\\s+boot|flash\\s+recovery).*"),
        Regex("(?i).*(su\\s+-c|su\\s+0).*"),
        Regex("(?i).*(chmod\\s+777\\s+/|chown\\s+root).*"),
        Regex("(?i).*(mount\\s+-o\\s+remount).*"),
        Regex("(?i).*(killall|am\\s+force-stop\\s+system).*")
    )

    // Command categories with patterns
    data class CommandPattern(
        val patterns: List<Regex>,
        val intent: String,
        val category: CommandCategory,
        val riskLevel: RiskLevel,
        val reversible: Boolean,
        val reversalCommand: ((String, String?) -> String?)? = null,
        val warningGenerator: ((String?) -> List<String>)? = null,
        val commandGenerator: (String, String?) -> String
    )

    /**
     * Order in this list decides the intent, because parse returns on the first regex that
     * matches. For example, "kill facebook" fails every disable_app and enable_app regex and
     * reaches force_stop through "kill". The negative lookaheads on (?!.*permission) keep phrases
     * such as "disable camera permission" or "enable camera permission" out of the app entries, so
     * they fall through to revoke_permission and grant_permission.
     */
    private val commandPatterns = listOf(
        // ── App Management ──────────────────────────────────────
        CommandPattern(
            patterns = listOf(
                Regex("(?i)(?!.*permission).*(disable|turn\\s+off|shut\\s+down).*(app|application|package).*"),
                Regex("(?i).*disable\\s+(preinstalled|bloatware|system\\s+app).*"),
                Regex("(?i)\\s*disable\\s+facebook\\s*"),
                Regex("(?i).*(get\\s+rid\\s+of|stop\\s+running).*(app|application).*")
            ),
            intent = "disable_app",
            category = CommandCategory.APP_MANAGEMENT,
            riskLevel = RiskLevel.LOW,
            reversible = true,
            reversalCommand = { _, pkg -> "pm enable $pkg" },
            warningGenerator = { _ ->
                listOf("The app will not run until it is enabled again")
            },
            commandGenerator = { _, pkg ->
                if (pkg.isNullOrEmpty()) "echo 'ERROR: Could not identify the app package name'"
                else "pm disable-user --user 0 $pkg"
            }
        ),
        CommandPattern(
            patterns = listOf(
                Regex("(?i)(?!.*permission).*(enable|turn\\s+on|reactivate).*(app|application|package).*")
            ),
            intent = "enable_app",
            category = CommandCategory.APP_MANAGEMENT,
            riskLevel = RiskLevel.SAFE,
            reversible = false,
            commandGenerator = { _, pkg ->
                if (pkg.isNullOrEmpty()) "echo 'ERROR: Could not identify the app package name'"
                else "pm enable $pkg"
            }
        ),
        CommandPattern(
            patterns = listOf(
                Regex("(?i)(?!.*(permission|cache)).*(uninstall|remove|delete).*(app|application|package).*"),
                Regex("(?i).*get\\s+rid\\s+of.*permanently.*"),
                Regex("(?i).*uninstall.*for\\s+all\\s+users.*")
            ),
            intent = "uninstall_app",
            category = CommandCategory.APP_MANAGEMENT,
            riskLevel = RiskLevel.MEDIUM,
            reversible = false,
            commandGenerator = { _, pkg ->
                if (pkg.isNullOrEmpty()) "echo 'ERROR: Could not identify the app package name'"
                else "pm uninstall --user 0 $pkg"
            },
            warningGenerator = { pkg ->
                listOf("This will uninstall the app for user 0 only. The app files may remain but will not run.")
            }
        ),
        CommandPattern(
            patterns = listOf(
                Regex("(?i).*(force\\s+stop|kill|end\\s+process|stop\\s+running).*"),
                Regex("(?i).*(close|quit|terminate).*(app|application).*")
            ),
            intent = "force_stop",
            category = CommandCategory.APP_MANAGEMENT,
            riskLevel = RiskLevel.LOW,
            reversible = false,
            warningGenerator = { _ ->
                listOf("Unsaved data in the app may be lost")
            },
            commandGenerator = { _, pkg ->
                if (pkg.isNullOrEmpty()) "echo 'ERROR: Could not identify the app package name'"
                else "am force-stop $pkg"
            }
        ),
        CommandPattern(
            patterns = listOf(
                Regex("(?i).*(clear|wipe|delete|clean).*(cache|junk|temp).*"),
                Regex("(?i).*(free\\s+up\\s+space|save\\s+space).*")
            ),
            intent = "clear_cache",
            category = CommandCategory.STORAGE,
            riskLevel = RiskLevel.SAFE,
            reversible = false,
            commandGenerator = { _, pkg ->
                if (pkg.isNullOrEmpty()) "echo 'ERROR: Could not identify the app package name'"
                else "pm clear --cache-only $pkg"
            }
        ),

        // ── Permissions ────────────────────────────────────────
        CommandPattern(
            patterns = listOf(
                Regex("(?i).*(grant|give|allow|enable).*(permission|perm).*"),
                Regex("(?i).*(allow|permit).*(camera|mic|microphone|location|storage|contacts|notifications).*")
            ),
            intent = "grant_permission",
            category = CommandCategory.PERMISSIONS,
            riskLevel = RiskLevel.LOW,
            reversible = true,
            reversalCommand = { input, pkg -> extractPermission(input)?.let { "pm revoke $pkg $it" } },
            commandGenerator = { input, pkg ->
                if (pkg.isNullOrEmpty()) "echo 'ERROR: Could not identify the app package name'"
                else {
                    // The permission comes from the raw input, not from the regex that matched.
                    // For "grant permission to chrome", pkg resolves to com.android.chrome, but no
                    // permission keyword is present, so the result is the echo error below.
                    val perm = extractPermission(input)
                    // A null permission still yields a runnable echo, so the caller always
                    // receives a command string rather than a failure.
                    if (perm == null) "echo 'ERROR: Could not identify which permission to grant. Try specifying: camera, microphone, location, storage, contacts, or notifications'"
                    else "pm grant $pkg $perm"
                }
            }
        ),
        CommandPattern(
            patterns = listOf(
                Regex("(?i).*(revoke|remove|deny|disable|block).*(permission|perm).*"),
                Regex("(?i).*(take\\s+away|strip).*(camera|mic|microphone|location|storage|contacts).*"),
                Regex("(?i).*(block|deny|stop).*(camera|mic|microphone|location|storage|contacts).*\\s+for\\s+.*")
            ),
            intent = "revoke_permission",
            category = CommandCategory.PERMISSIONS,
            riskLevel = RiskLevel.LOW,
            reversible = true,
            reversalCommand = { input, pkg -> extractPermission(input)?.let { "pm grant $pkg $it" } },
            warningGenerator = { _ ->
                listOf("The app may not work correctly without this permission")
            },
            commandGenerator = { input, pkg ->
                if (pkg.isNullOrEmpty()) "echo 'ERROR: Could not identify the app package name'"
                else {
                    // This follows the same lookup as grant. For "revoke camera permission for
                    // Instagram", pkg is com.instagram.android and perm is
                    // android.permission.CAMERA, giving "pm revoke com.instagram.android
                    // android.permission.CAMERA".
                    val perm = extractPermission(input)
                    // When no permission keyword is found, the entry still returns a command, but
                    // only one that prints the hint.
                    if (perm == null) "echo 'ERROR: Could not identify which permission to revoke. Try specifying: camera, microphone, location, storage, contacts, or notifications'"
                    else "pm revoke $pkg $perm"
                }
            }
        ),

        // ── Network / Telephony ────────────────────────────────
        CommandPattern(
            patterns = listOf(
                Regex("(?i).*(switch|change|set).*(network|cellular|mobile|data).*"),
                Regex("(?i).*(5g|4g|3g|2g|lte).*(mode|network|connection).*"),
                Regex("(?i).*(switch|change).*to.*(5g|4g|3g|2g|lte).*"),
                Regex("(?i).*(force|lock).*(5g|4g|3g|2g|lte).*"),
                Regex("(?i).*(network|signal).*(preset|mode|setting).*")
            ),
            intent = "network_switch",
            category = CommandCategory.NETWORK,
            riskLevel = RiskLevel.HIGH,
            reversible = true,
            reversalCommand = { _, _ -> "settings put global preferred_network_mode 10" },
            warningGenerator = { _ ->
                listOf("May affect data connectivity speed", "Map 5G=23, 4G=10, 3G=2, 2G=1")
            },
            commandGenerator = { input, _ ->
                val bitmask = extractNetworkBitmask(input)
                if (bitmask == null) "echo 'ERROR: Could not identify the network mode. Try: switch to 5G, switch to 4G, switch to 3G, switch to 2G'"
                else "settings put global preferred_network_mode $bitmask"
            }
        ),

        // ── System Info ────────────────────────────────────────
        CommandPattern(
            patterns = listOf(
                Regex("(?i).*(list|show|display).*(installed\\s+)?(apps|applications|packages).*"),
                Regex("(?i).*what.*(apps|applications).*(installed|on|do\\s+i\\s+have).*"),
                Regex("(?i).*(show|list).*(all|my).*(apps|packages).*")
            ),
            intent = "list_apps",
            category = CommandCategory.SYSTEM_INFO,
            riskLevel = RiskLevel.SAFE,
            reversible = false,
            commandGenerator = { _, _ -> "pm list packages -3" }
        ),
        CommandPattern(
            patterns = listOf(
                Regex("(?i).*(system|device|phone).*(info|information|details|specs).*"),
                Regex("(?i).*(show|display|get).*(android\\s+version|build|model|serial).*"),
                Regex("(?i).*what.*(version|model|specs).*(android|phone|device).*"),
                Regex("(?i).*(battery|ram|storage).*(info|status|level|usage).*"),
                Regex("(?i).*(how\\s+much).*(ram|storage|space|battery).*")
            ),
            intent = "system_info",
            category = CommandCategory.SYSTEM_INFO,
            riskLevel = RiskLevel.SAFE,
            reversible = false,
            commandGenerator = { input, _ ->
                when {
                    // Keywords are tested top-down, so the first one present wins. "battery and
                    // storage status" gives dumpsys battery, and storage is never reached.
                    input.contains("battery", ignoreCase = true) -> "dumpsys battery"
                    // The meminfo output is cut to its first 30 lines with head. Because "ram" is
                    // tested before "storage", "how much ram and storage" gets this command.
                    input.contains("ram", ignoreCase = true) -> "dumpsys meminfo | head -30"
                    // Reports usage of the /data mount only, in human-readable units.
                    input.contains("storage", ignoreCase = true) -> "df -h /data"
                    // The three getprop branches below read single build properties. Build is
                    // checked before model, serial and version.
                    input.contains("build", ignoreCase = true) -> "getprop ro.build.display.id"
                    input.contains("model", ignoreCase = true) -> "getprop ro.product.model"
                    input.contains("serial", ignoreCase = true) -> "getprop ro.serialno"
                    // "version" comes last among the keywords, so "android version of my phone
                    // model" returns the model property instead.
                    input.contains("version", ignoreCase = true) -> "getprop ro.build.version.release"
                    else -> "getprop ro.build.display.id"
                }
            }
        ),

        // ── Composite: Optimize Everything ────────────────────
        CommandPattern(
            patterns = listOf(
                Regex("(?i).*(clear|wipe|clean).*(all|everything|every).*(cache|junk|data).*"),
                Regex("(?i).*clean\\s+my\\s+(phone|device).*"),
                Regex("(?i).*(optimize|boost|speed\\s+up).*(my|the).*(phone|device|system).*")
            ),
            intent = "clear_all_cache",
            category = CommandCategory.STORAGE,
            riskLevel = RiskLevel.MEDIUM,
            reversible = false,
            warningGenerator = { _ ->
                listOf("Will trim system caches - may take a moment")
            },
            commandGenerator = { _, _ -> "pm trim-caches 8192M" }
        ),
        CommandPattern(
            patterns = listOf(
                Regex("(?i).*(reboot|restart).*(phone|device|system).*"),
                Regex("(?i).*(restart|reboot).*\\s+(my\\s+)?phone.*")
            ),
            intent = "reboot",
            category = CommandCategory.SYSTEM_INFO,
            riskLevel = RiskLevel.HIGH,
            reversible = false,
            warningGenerator = { _ ->
                listOf("Your device will reboot immediately after execution")
            },
            commandGenerator = { _, _ -> "reboot" }
        ),

        // ── Freeze / Hibernate ─────────────────────────────────
        CommandPattern(
            patterns = listOf(
                Regex("(?i).*(freeze|hibernate|suspend).*(app|application).*")
            ),
            intent = "freeze_app",
            category = CommandCategory.APP_MANAGEMENT,
            riskLevel = RiskLevel.LOW,
            reversible = true,
            reversalCommand = { _, pkg -> "pm enable $pkg" },
            warningGenerator = { _ ->
                listOf("Frozen apps will not run until they are enabled again")
            },
            commandGenerator = { _, pkg ->
                if (pkg.isNullOrEmpty()) "echo 'ERROR: Could not identify the app package name'"
                else "pm disable-user --user 0 $pkg"
            }
        )
    )

    // Known apps map
    private val commonAppNames = mapOf(
        "facebook" to "com.facebook.katana",
        "instagram" to "com.instagram.android",
        "twitter" to "com.twitter.android",
        "tiktok" to "com.zhiliaoapp.musically",
        "youtube" to "com.google.android.youtube",
        "whatsapp" to "com.whatsapp",
        "snapchat" to "com.snapchat.android",
        "spotify" to "com.spotify.music",
        "netflix" to "com.netflix.mediaclient",
        "chrome" to "com.android.chrome",
        "gmail" to "com.google.android.gm",
        "maps" to "com.google.android.apps.maps",
        "play store" to "com.android.vending",
        "discord" to "com.discord",
        "reddit" to "com.reddit.frontpage",
        "amazon" to "com.amazon.mShop.android.shopping",
        "uber" to "com.ubercab",
        "doordash" to "com.doordash.driverapp",
        "telegram" to "org.telegram.messenger",
        "signal" to "org.thoughtcrime.securesms",
        "firefox" to "org.mozilla.firefox",
        "edge" to "com.microsoft.emmx",
        "teams" to "com.microsoft.teams",
        "zoom" to "us.zoom.videomeetings",
        "duolingo" to "com.duolingo",
        "candy crush" to "com.king.candycrushsaga",
        "roblox" to "com.roblox.client",
        "minecraft" to "com.mojang.minecraftpe",
        "pubg" to "com.tencent.ig",
        "battlegrounds" to "com.tencent.ig"
    )

    // ===== Helper methods =====

    internal fun extractPermission(input: String): String? = when {
        // Lowercases the input and checks substrings in a fixed order, returning only the first
        // hit. Camera is tested first, so "camera and microphone" yields only CAMERA.
        input.lowercase().contains("camera") -> "android.permission.CAMERA"
        // Any text containing "mic" matches here, including "microphone". This check runs before
        // the "phone" test further down, so "microphone" never reaches READ_PHONE_STATE.
        input.lowercase().contains("mic") || input.lowercase().contains("microphone") -> "android.permission.RECORD_AUDIO"
        input.lowercase().contains("location") || input.lowercase().contains("gps") -> "android.permission.ACCESS_FINE_LOCATION"
        // Three phrasings map to the same read-storage permission. "gps" on the line above
        // likewise maps to fine location.
        input.lowercase().contains("storage") || input.lowercase().contains("files") || input.lowercase().contains("sd card") -> "android.permission.READ_EXTERNAL_STORAGE"
        input.lowercase().contains("contacts") -> "android.permission.READ_CONTACTS"
        // Any remaining "phone", such as "revoke phone permission for whatsapp", yields
        // READ_PHONE_STATE. This check is only reached when no earlier keyword matched.
        input.lowercase().contains("phone") -> "android.permission.READ_PHONE_STATE"
        // Both "sms" and "text" select SEND_SMS.
        input.lowercase().contains("sms") || input.lowercase().contains("text") -> "android.permission.SEND_SMS"
        input.lowercase().contains("notification") -> "android.permission.POST_NOTIFICATIONS"
        // If none of the nine checks hits, the function returns null. Callers then either print an
        // error or fall back to a default.
        input.lowercase().contains("internet") -> "android.permission.INTERNET"
        else -> null
    }

    // Maps the requested network generations to a preferred_network_mode value
    internal fun extractNetworkBitmask(input: String): String? {
        // Only the lowercase form is inspected, so "5G" and "5g" behave the same.
        val lower = input.lowercase()
        return when {
            // The most specific combination is tested first. Input naming all four generations
            // returns "32". If the order were reversed, the broader 5g+4g test would catch it and
            // return "26".
            lower.contains("5g") && lower.contains("4g") && lower.contains("3g") && lower.contains("2g") -> "32"
            // For example, "switch to 5g and 4g" lacks 3g and 2g, so it lands here and returns
            // "26".
            lower.contains("5g") && lower.contains("4g") -> "26"
            lower.contains("5g") -> "23"
            // "lte" is accepted only as a synonym for 4g. For example, "force lte" returns "10".
            lower.contains("4g") || lower.contains("lte") -> "10"
            lower.contains("3g") -> "2"
            // Input naming no generation, such as "change network preset", returns null. The
            // network_switch generator then emits an error echo.
            lower.contains("2g") -> "1"
            else -> null
        }
    }

    /**
     * Tries three sources in turn and returns the first that yields a package id. The sources are
     * a literal dotted identifier, a known app name found anywhere in the text, and an exact name
     * after the word app, application or package.
     */
    private fun resolvePackageName(input: String): String? {
        // The lowercase copy is used for the name lookups. The dotted-identifier search runs on
        // the original input, so the returned id keeps the user's casing.
        val lower = input.lowercase()

        // Check for direct package pattern (com.xxx.xxx)
        val directMatch = Regex("(?i)\\b([a-z][a-z0-9_]*(?:\\.[a-z][a-z0-9_]*)+)\\b").find(input)
        // The regex needs at least one dot-separated segment, so "disable com.foo.bar" returns
        // "com.foo.bar" immediately and the name map is never consulted.
        if (directMatch != null && directMatch.value.contains(".")) {
            // The first dotted token in the text wins, even if a known app name also appears.
            return directMatch.value
        }

        // Check common app names
        for ((name, pkg) in commonAppNames) {
            // mapOf keeps insertion order, so the first listed name that occurs as a substring
            // wins. For example, "uninstall pubg" and "uninstall battlegrounds" both give
            // com.tencent.ig.
            if (lower.contains(name)) return pkg
        }

        // Extract app reference from pattern
        val appMatch = Regex("(?i)(?:app|application|package)\\s+(?:called\\s+|named\\s+)?([a-z0-9\\s]+)").find(lower)
        // Captures the run of letters, digits and spaces after "app", "application" or "package",
        // with an optional "called" or "named" first.
        if (appMatch != null) {
            // The capture can span several words up to the first other character. Trimming removes
            // only the surrounding spaces.
            val appName = appMatch.groupValues[1].trim()
            // This is an exact key lookup, so an unlisted name gives null here instead of falling
            // through.
            return commonAppNames[appName]
        }

        // Null reaches the generators, which turn it into an error echo or ignore it when the
        // intent needs no package.
        return null
    }

    /**
     * Parse natural language input into a structured command plan.
     */
    fun parse(input: String): ParsedCommand {
        // Check blocked patterns first
        for (pattern in BLOCKED_PATTERNS) {
            // The blocked list is checked before any intent. For example, "reboot recovery on my
            // phone" is refused here and never reaches the reboot entry, and "su -c ls" is refused
            // as well.
            if (pattern.matches(input)) {
                // needsConfirmation is false because the returned command only echoes a refusal.
                // Risk level BLOCKED and category UNKNOWN mark it for the caller.
                return ParsedCommand(
                    originalCommand = input,
                    intent = "blocked",
                    packageName = null,
                    generatedCommand = "echo 'BLOCKED: This command is not allowed for safety reasons.'",
                    description = "🚫 Blocked: This command could damage your device",
                    riskLevel = RiskLevel.BLOCKED,
                    category = CommandCategory.UNKNOWN,
                    needsConfirmation = false,
                    reversible = false,
                    reversalCommand = null,
                    warnings = listOf(
                        "This command was blocked by DRADATRO safety guardrails",
                        "Commands that can factory reset, format, or brick your device are never executed",
                        "If you truly need this, use a manual ADB session from your computer"
                    )
                )
            }
        }

        // Try each pattern
        for (cmdPattern in commandPatterns) {
            // Each regex must match the entire input. This is why the facebook entry allows only
            // surrounding spaces, so "disable facebook" matches but "disable facebook now" does
            // not.
            for (regex in cmdPattern.patterns) {
                if (regex.matches(input)) {
                    // The package is resolved even for intents whose generator ignores it, such as
                    // list_apps. It is stored in packageName either way.
                    val pkg = resolvePackageName(input)
                    // Generators receive the raw input as well, so permission, network and
                    // system-info entries can read extra keywords from it.
                    val command = cmdPattern.commandGenerator(input, pkg)
                    // Warnings see only the package. An entry with no warningGenerator gets an
                    // empty list.
                    val warnings = cmdPattern.warningGenerator?.invoke(pkg) ?: emptyList()

                    // Any risk level other than SAFE requires confirmation. "disable facebook"
                    // gives intent disable_app, command "pm disable-user --user 0
                    // com.facebook.katana", reversal "pm enable com.facebook.katana", and
                    // needsConfirmation true because its risk is LOW.
                    return ParsedCommand(
                        originalCommand = input,
                        intent = cmdPattern.intent,
                        packageName = pkg,
                        generatedCommand = command,
                        description = generateDescription(cmdPattern.intent, pkg, input),
                        riskLevel = cmdPattern.riskLevel,
                        category = cmdPattern.category,
                        needsConfirmation = cmdPattern.riskLevel != RiskLevel.SAFE,
                        reversible = cmdPattern.reversible,
                        reversalCommand = cmdPattern.reversalCommand?.invoke(input, pkg),
                        warnings = warnings
                    )
                }
            }
        }

        // No pattern matched — return unknown command
        return ParsedCommand(
            originalCommand = input,
            intent = "unknown",
            packageName = null,
            generatedCommand = "echo \"I didn't understand that. Try: disable Facebook, clear cache for YouTube, switch to 4G, list apps\"",
            description = "❓ Could not understand command",
            riskLevel = RiskLevel.SAFE,
            category = CommandCategory.UNKNOWN,
            needsConfirmation = false,
            reversible = false,
            reversalCommand = null,
            warnings = listOf(
                "Try these examples:",
                "• \"disable Facebook\"",
                "• \"revoke camera permission for Instagram\"",
                "• \"switch to 4G\"",
                "• \"clear cache for WhatsApp\"",
                "• \"force stop TikTok\"",
                "• \"list installed apps\"",
                "• \"show battery info\""
            )
        )
    }

    /**
     * Builds the short label shown for a parsed command from the intent string alone. The package
     * fills the app slot where there is one.
     */
    private fun generateDescription(intent: String, pkg: String?, input: String): String {
        // The label uses the package id, not a friendly name. "disable facebook" produces "Disable
        // com.facebook.katana".
        val appName = pkg ?: "the specified app"
        // Intent strings here must match the intent values in commandPatterns. Any intent not
        // listed, such as one added to the patterns without a case here, falls to "Unknown
        // command".
        return when (intent) {
            "disable_app" -> "Disable $appName"
            "enable_app" -> "Enable $appName"
            "uninstall_app" -> "Uninstall $appName"
            "force_stop" -> "Force stop $appName"
            "clear_cache" -> "Clear cache for $appName"
            "grant_permission" -> "Grant permission to $appName"
            "revoke_permission" -> "Revoke permission from $appName"
            "freeze_app" -> "Freeze $appName"
            "clear_all_cache" -> "Clear cache for ALL apps"
            "network_switch" -> "Switch network mode"
            "list_apps" -> "List installed apps"
            "system_info" -> "Show system information"
            "reboot" -> "Reboot device"
            else -> "Unknown command"
        }
    }

    // ===== Generators of an earlier pattern set; nothing calls them =====

    object DisableAppReversal : (String?) -> String {
        /**
         * Returns the enable command for the given package. It takes only the package, unlike
         * CommandPattern.reversalCommand, which also receives the input.
         */
        override fun invoke(
            pkg: String?,
        ): String = """pm enable $pkg"""
    }

    /**
     * Its shape, a nullable package in and a list of strings out, equals the warningGenerator
     * type. The package is written into the first and third messages.
     */
    object DisableAppWarnings : (String?) -> List<String> {
        override fun invoke(
            pkg: String?,
        ): List<String> = listOf(
            "This will disable $pkg — it won't appear in your app drawer",
            "The app won't run or receive updates until re-enabled",
            "To undo: say \"enable $pkg\" or use the App Ops tab",
        )
    }

    /**
     * Tests only for null, so a non-null package of any content is placed into the disable-user
     * command for user 0.
     */
    object DisableAppCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = if (pkg != null) {
            """pm disable-user --user 0 $pkg"""
        } else {
            """echo 'ERROR: Could not identify which app to disable'"""
        }
    }

    /**
     * Follows the same pattern as the disable command: a non-null package gives "pm enable <pkg>",
     * and null gives an error echo naming the enable action.
     */
    object EnableAppCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = if (pkg != null) {
            """pm enable $pkg"""
        } else {
            """echo 'ERROR: Could not identify which app to enable'"""
        }
    }

    /**
     * Returns four fixed lines, and only the first names the package.
     */
    object UninstallAppWarnings : (String?) -> List<String> {
        override fun invoke(
            pkg: String?,
        ): List<String> = listOf(
            "⚠️ This will PERMANENTLY uninstall $pkg",
            "App data will be lost",
            "This cannot be undone — you'll need to reinstall from Play Store",
            "For system apps: this uses 'pm uninstall --user 0' (removable, but requires ADB to restore)",
        )
    }

    /**
     * A non-null package gives the user-0 uninstall command. Null gives an echo that names the
     * uninstall action.
     */
    object UninstallAppCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = if (pkg != null) {
            """pm uninstall --user 0 $pkg"""
        } else {
            """echo 'ERROR: Could not identify which app to uninstall'"""
        }
    }

    /**
     * All three messages are fixed apart from the package named in the first.
     */
    object ForceStopWarnings : (String?) -> List<String> {
        override fun invoke(
            pkg: String?,
        ): List<String> = listOf(
            "This will immediately stop $pkg",
            "Unsaved data in the app may be lost",
            "The app may restart automatically if it has background services",
        )
    }

    /**
     * Non-null packages get am force-stop, and null gives an echo naming the stop action.
     */
    object ForceStopCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = if (pkg != null) {
            """am force-stop $pkg"""
        } else {
            """echo 'ERROR: Could not identify which app to stop'"""
        }
    }

    /**
     * Unlike the other command objects, the null case prints a usage tip instead of an error.
     */
    object ClearCacheCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = if (pkg != null) {
            """pm clear --cache-only $pkg"""
        } else {
            """echo 'Tip: Say "clear cache for [app name]" to target a specific app, or "clear all cache" for system-wide cleanup'"""
        }
    }

    /**
     * The revoke always names android.permission.CAMERA, whatever the input asked for, because
     * only the package is passed in.
     */
    object GrantPermissionReversal : (String?) -> String {
        override fun invoke(
            pkg: String?,
        ): String = """pm revoke $pkg android.permission.CAMERA"""
    }

    object GrantPermissionCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String {
            // A missing permission keyword falls back to CAMERA instead of erroring. "grant
            // permission to com.foo.bar" gives "pm grant com.foo.bar android.permission.CAMERA".
            // The null-package case returns an echo.
            return if (pkg != null) {
                """pm grant $pkg ${CommandInterpreter.extractPermission(input) ?: "android.permission.CAMERA"}"""
            } else {
                """echo 'ERROR: Specify which app and permission'"""
            }
        }
    }

    /**
     * Mirrors the grant reversal: it always re-grants CAMERA for the given package.
     */
    object RevokePermissionReversal : (String?) -> String {
        override fun invoke(
            pkg: String?,
        ): String = """pm grant $pkg android.permission.CAMERA"""
    }

    /**
     * Returns three fixed strings, and none of them uses the package.
     */
    object RevokePermissionWarnings : (String?) -> List<String> {
        override fun invoke(
            pkg: String?,
        ): List<String> = listOf(
            "This will revoke the permission — the app won't be able to use it",
            "Some apps may crash or misbehave without required permissions",
            "To undo: say \"grant permission for [app]\"",
        )
    }

    object RevokePermissionCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String {
            // Uses the same CAMERA fallback as the grant object. "revoke location permission for
            // com.foo.bar" gives "pm revoke com.foo.bar android.permission.ACCESS_FINE_LOCATION".
            return if (pkg != null) {
                """pm revoke $pkg ${CommandInterpreter.extractPermission(input) ?: "android.permission.CAMERA"}"""
            } else {
                """echo 'ERROR: Specify which app and permission'"""
            }
        }
    }

    /**
     * Ignores its argument and always returns the same settings command with the value 0.
     */
    object NetworkSwitchReversal : (String?) -> String {
        override fun invoke(
            input: String?,
        ): String = """settings put global preferred_network_mode 0"""
    }

    /**
     * Returns four fixed lines regardless of the argument.
     */
    object NetworkSwitchWarnings : (String?) -> List<String> {
        override fun invoke(
            input: String?,
        ): List<String> = listOf(
            "⚠️ This will change your network mode — you may lose signal briefly",
            "If you select 2G only, data will be very slow",
            "If you select a mode your carrier doesn't support, you'll lose connection",
            "To undo: say \"reset network mode\"",
        )
    }

    /**
     * When extractNetworkBitmask returns null, the value defaults to "10", so every input yields a
     * settings command. "switch to 3g" gives "settings put global preferred_network_mode 2".
     */
    object NetworkSwitchCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = """settings put global preferred_network_mode ${CommandInterpreter.extractNetworkBitmask(input)
            ?: "10"
        }"""
    }

    /**
     * Ignores both arguments. The -3 flag limits the listing to third-party packages.
     */
    object ListAppsCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = """pm list packages -3"""
    }

    /**
     * Uses containsMatchIn, so the keyword may appear anywhere in the input. Keywords are tested
     * in order: battery or charge, then ram or memory, then storage, space or disk.
     */
    object SystemInfoCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = if (Regex("""(?i).*(battery|charge)""").containsMatchIn(input)) {
            """dumpsys battery"""
        } else if (Regex("""(?i).*(ram|memory)""").containsMatchIn(input)) {
            """cat /proc/meminfo"""
        } else if (Regex("""(?i).*(storage|space|disk)""").containsMatchIn(input)) {
            """df -h /data"""
        } else {
            """getprop ro.product.model; getprop ro.build.version.release; getprop ro.build.display.id"""
        }
    }

    /**
     * Returns four fixed messages, and the argument is not used.
     */
    object ClearAllCacheWarnings : (String?) -> List<String> {
        override fun invoke(
            input: String?,
        ): List<String> = listOf(
            "This will clear cache for ALL user apps",
            "Apps may take longer to load on first launch after clearing",
            "This is safe — cache is regenerated automatically",
            "Consider using App Ops tab for targeted cleanup instead",
        )
    }

    /**
     * The package names are listed, the "package:" prefix is stripped with sed, and a shell loop
     * clears each one's cache. ${"\$"} puts a literal dollar sign in the string, so the shell
     * expands pkg rather than Kotlin.
     */
    object ClearAllCacheCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = """pm list packages -3 | sed 's/package://' | while read pkg; do pm clear --cache-only ${"\$"}pkg; done"""
    }

    /**
     * Returns three fixed lines about the reboot.
     */
    object RebootWarnings : (String?) -> List<String> {
        override fun invoke(
            input: String?,
        ): List<String> = listOf(
            "⚠️ This will reboot your device",
            "All running apps will be closed",
            "Shizuku will need to be restarted after reboot",
        )
    }

    /**
     * Returns reboot regardless of input or package.
     */
    object RebootCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = """reboot"""
    }

    /**
     * Joins the commands with a semicolon, so unhide runs even if enable fails.
     */
    object FreezeAppReversal : (String?) -> String {
        override fun invoke(
            pkg: String?,
        ): String = """pm enable $pkg; pm unhide $pkg"""
    }

    object FreezeAppWarnings : (String?) -> List<String> {
        override fun invoke(
            pkg: String?,
        ): List<String> = listOf(
            "This will disable AND hide $pkg from your app drawer",
            "The app won't run, update, or appear in your launcher",
            "To undo: say \"unfreeze $pkg\"",
        )
    }

    /**
     * Joins the commands with &&, so hide runs only after disable-user succeeds. A null package
     * gives an error echo instead.
     */
    object FreezeAppCommand : (String, String?) -> String {
        override fun invoke(
            input: String,
            pkg: String?,
        ): String = if (pkg != null) {
            """pm disable-user --user 0 $pkg && pm hide $pkg"""
        } else {
            """echo 'ERROR: Could not identify which app to freeze'"""
        }
    }
}
