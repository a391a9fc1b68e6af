/*
 * Collects app-wide fixed values in one singleton: activity and notification limits, Bundle extra
 * keys for reminder alarms and tracks, in-app product identifiers, page, screen, section, shortcut
 * and settings names, and share image addresses. Nearly all entries are compile-time const vals.
 * The premium card image address is a plain val, built once when the object is first initialized,
 * so its timestamp stays fixed for the rest of the process. Bundle senders and receivers, and any
 * string comparisons, only agree while both sides use the same constant.
 */
package level.game.level_core.constants

/**
 * As a Kotlin object this has exactly one instance, and each const val is inlined where it is
 * used, so changing a value takes effect only once the callers are rebuilt.
 */
object OtherConstants {
    const val NOTIFICATION_PER_DAY_LIMIT = 3
    /**
     * The three activity thresholds are fractions of 1, not whole percents: applied to a
     * 600-second length, 0.70f gives 420 seconds, 0.30f gives 180 and 0.15f gives 90.
     */
    const val ACTIVITY_COMPLETION_PERCENT = .70f
    const val ACTIVITY_FORWARDED_PERCENT = .30f
    const val ACTIVITY_SKIPPED_PERCENT = .15f
    const val LANGUAGE_NONE = "0"
    const val LANGUAGE_ENGLISH = "1"
    /**
     * Keys for reminder alarm Bundle extras; the writer and the reader must use the same constant,
     * because a lookup under a mismatched key returns the type's default instead of failing.
     */
    const val BUNDLE_KEY_ALARM_MESSAGE = "ReminderAlarmMessage"
    const val BUNDLE_KEY_ALARM_ID = "ReminderAlarmID"
    const val BUNDLE_KEY_ALARM_LABEL = "ReminderAlarmLabel"
    const val BUNDLE_KEY_ALARM_HOUR = "ReminderAlarmHour"
    const val BUNDLE_KEY_ALARM_MINUTE = "ReminderAlarmMinute"
    const val BUNDLE_KEY_ALARM_DATE = "ReminderAlarmDay"
    const val BUNDLE_KEY_ALARM_MONTH = "ReminderAlarmMonth"
    const val BUNDLE_KEY_ALARM_YEAR = "ReminderAlarmYear"
    const val BUNDLE_KEY_TRACK_TYPE = "ActivityType"
    const val BUNDLE_KEY_IS_ALARM_ON = "ReminderAlarmIsOn"
    const val BUNDLE_KEY_IS_REPEAT_ON = "ReminderAlarmRepeatStatus"
    const val BUNDLE_KEY_NUMBER_OF_SNOOZE = "ReminderAlarmSnoozes"
    const val BUNDLE_KEY_TRACK_IS_FROM_DOWNLOADS = "IsTrackFromDownloads"
    const val BUNDLE_KEY_TRACK_IS_PAID = "isTrackPaid"
    const val BUNDLE_KEY_TRACK_IS_SERIES = "IsTrackSeries"
    /**
     * The two reminder alarm IDs differ (100 and 99), so where an ID identifies a scheduled alarm,
     * scheduling one does not replace the other.
     */
    const val IAP_REMINDER_SLEEP_ALARM_ID = 100
    const val IAP_REMINDER_MEDITATION_ALARM_ID = 99
    const val IN_APP_MONTHLY_ONE_TIME = "level.game.monthly_onetime"
    const val IN_APP_YEARLY_ONE_TIME = "level.game.yearly_onetime"
    const val IOS_APP_STORE_ID = "APP_STORE_ID"
    const val IOS_BUNDLE_ID = "level.your.mind"
    const val WHATSAPP_COMMUNITY_URL = "https://chat.whatsapp.com/INVITE_CODE"
    const val DIARY_TYPE_PROMPT = "Prompt Diary"
    const val DIARY_TYPE_BLANK = "Blank Diary"
    const val PLAN_TYPE_ONE_TIME = "ONE_TIME"
    const val PLAN_TYPE_RECURSIVE = "RECURSIVE"
    const val YEARLY = "YEARLY"
    /**
     * Evaluates to 1,048,576 (1024 × 1024) at compile time; a size counts as over the limit only
     * when compared in the same unit.
     */
    const val MAX_UPLOAD_IMAGE_SIZE = 1024 * 1024
    const val ANDROID = "1"
    const val CLARITY_KEY = "CLARITY_PROJECT_ID"
    const val DEFAULT_SHAKE_SENSITIVITY = 3.2f

    const val MUSIC_PLAYLIST_DETAILS = "MusicPlaylistDetails"
    const val OFFLINE_MUSIC_PLAYER_SCREEN = "OfflineMusicPlayer"
    const val GROUP_MEDITATION_ROOM_USER_COUNT = 100
    const val DEVICE_TYPE = "1"

    const val SHARABLE_LINK = "sharableLink"
    const val OPEN_PAGE = "openPage"
    const val WIDGET = "widget"
    const val CHAT_BOT_SENDER = "chatBotSender"
    const val CHAT_BOT_AI = "chatBotAI"

    const val PAGE_LSM_SHOP = "lsm_shop"
    /**
     * PAGE_GIFT and PN_GIFT_PAGE hold the identical string, so a value that matches one also
     * matches the other.
     */
    const val PAGE_GIFT = "gift_Page"
    const val PN_GIFT_PAGE = "gift_Page"
    const val PAGE_COURSES = "Courses"
    const val PAGE_HALL_OF_FAME = "HallOfFame"
    const val UPSELL_PAGE = "upsell"

    // sections
    const val BODY = "Body"
    const val BREATH = "Breath"
    const val MIND = "Mind"
    const val MUSIC = "Music"
    const val SLEEP = "Sleep"
    const val JOURNAL = "Journal"
    const val INSIGHTS = "Insights"
    const val WISDOM = "Wisdom"
    const val PAYMENT = "Payment"
    const val COURSE_AD = "course_ad"
    const val GROUP_MEDITATION = "Group Meditation"
    const val BREATHWORK = "Breathwork"

    const val BODY_SCREEN = "BodyMainScreen"
    const val SLEEP_MAIN_SCREEN = "SleepMainScreen"
    const val DOWNLOADS_NAVIGATION = "DownloadsNavigation"
    const val DOWNLOADS_SCREEN = "DownloadsScreen"
    const val OFFLINE_SLEEP_PLAYER = "OfflineSleepPlayer"
    const val MUSIC_LIST_SCREEN = "MusicListScreen"
    const val OFFLINE_AUDIO_MEDITATION_PLAYER_SCREEN = "OfflineAudioMeditationPlayer"
    const val OFFLINE_WORKOUT_DETAILS_SCREEN = "OfflineWorkoutDetailsScreen"
    const val OFFLINE_WORKOUT_VIDEO_START_SCREEN = "OfflineWorkoutVideoStartScreen"
    const val OFFLINE_WORKOUT_VIDEO_END_SCREEN = "OfflineWorkoutVideoEndScreen"
    const val OFFLINE_WORKOUT_VIDEO_PLAYER = ""
    const val OFFLINE_WORKOUT_PLAYER = "OfflineWorkoutPlayer"

    // shortcuts
    const val SHORTCUT_DIARY = "ShortcutDiary"
    const val SHORTCUT_MIND = "ShortcutMind"
    const val SHORTCUT_BODY = "ShortcutBody"
    const val SHORTCUT_BREATH = "ShortcutBreath"
    const val SHORTCUT_BREATHWORK = "ShortcutBreathwork"
    const val SHORTCUT_MUSIC = "ShortcutMusic"
    const val SHORTCUT_SLEEP = "ShortcutSleep"

    // drop down
    const val DROP_DOWN_FAVORITES = "Added to favorites"
    const val DROP_DOWN_SHARE = "Share"
    const val DROP_DOWN_DOWNLOAD = "Download"

    // download section
    const val DOWNLOAD_SECTION_BODY = "Body"
    /**
     * Same text as MIND above, just as DOWNLOAD_SECTION_BODY matches BODY, so download section
     * names compare equal to main section names.
     */
    const val DOWNLOAD_SECTION_MIND = "Mind"

    // Settings
    const val SETTING_MY_ACCOUNT = "My Account"
    /**
     * Settings entries are literal texts, so any code that matches on them depends on exact
     * spelling and case, including the ampersand in the terms entry.
     */
    const val SETTING_MY_SUBSCRIPTION = "My Subscription"
    const val SETTING_SHARE_WITH_FRIENDS = "Invite Friends"
    const val SETTING_NOTIFICATION = "Notifications"
    const val SETTING_TNC = "Terms & Conditions"
    const val SETTING_PRIVACY = "Privacy Policy"
    const val SETTING_BLOG = "Level Blogs"
    const val SETTING_LINK_TREE = "Connect with us on Social"
    const val SETTING_FAQ = "FAQs"
    const val SETTING_RATE_US = "Rate Us"
    const val SETTING_SURVEY = "Survey"
    const val SETTING_SUPPORT = "Email Support"
    const val SETTING_LOGOUT = "Logout"

    // firebase db path
    const val FIREBASE_GROUP_MEDITATION_COLLECTION = "room"

    // utm
    const val UTM_SOURCE = "utm_source"
    /**
     * Login type values are lowercase, so a comparison against differently cased input will not
     * match unless it ignores case.
     */
    const val LOGIN_TYPE_PHONE = "phone"
    const val LOGIN_TYPE_EMAIL = "email"
    const val LOGIN_TYPE_GOOGLE = "google"

    // share
    const val URL_JOURNAL_SHARE = "https://images.example/image/upload/v1675165770/app-data/Journal_Share_1.webp"
    /**
     * Share images are fixed addresses with no timestamp query, unlike the premium card image
     * below, so they can be served from cache.
     */
    const val URL_MIND_SHARE = "https://media.example/referredImages/meditation.png"
    const val URL_SLEEP_SHARE = "https://media.example/referredImages/sleep.png"
    const val URL_BODY_SHARE = "https://media.example/referredImages/workout.png"
    const val URL_BREATH_SHARE = "https://images.example/image/upload/v1675165770/app-data/Mind_Breathe_share_5.webp"
    const val URL_MIND_MUSIC_SHARE = "https://media.example/referredImages/music.png"
    const val URL_GROUP_MEDITATION_SHARE = "https://media.example/referredImages/group_meditation.png"

    const val URL_WISDOM_SHARE = "https://cdn.example/wisdom%20share.webp"

    const val SWIPE_HORIZONTAL_THRESHOLD = 100

    // timestamp query parameter keeps the card image from being served from cache
    val PREMIUM_IMAGE_CARD_URL = "https://cdn.example/meditations/thumbnails/homepage%20card%20(1).webp" + "?time=${System.currentTimeMillis()}"


    /* free trial */
    const val DAYS_OF_FREE_TRIAL = 7
}
