/*
 * Supplies the core module's BuildConfigFields from this application's generated BuildConfig.
 */
package level.game.utils

import level.game.BuildConfig
import level.game.level_core.build_configs.BuildConfigFields
import level.game.level_core.build_configs.BuildConfigFieldsProvider

internal class ApplicationBuildConfigFieldsProvider : BuildConfigFieldsProvider {
 /**
  * The build type and version are BuildConfig's.
  */
 override fun get(): BuildConfigFields {
     // A new instance is built on every call.
     return BuildConfigFields(
         buildType = BuildConfig.BUILD_TYPE,
         versionCode = BuildConfig.VERSION_CODE,
         versionName = BuildConfig.VERSION_NAME
     )
 }
}
