package level.game.utils

import level.game.level_core.build_configs.BuildConfigFields
import level.game.level_core.build_configs.BuildConfigFieldsProvider

internal class ApplicationBuildConfigFieldsProvider : BuildConfigFieldsProvider {
 /**
  * These are fixed literals, so any version change means editing this file.
  */
 override fun get(): BuildConfigFields {
     return BuildConfigFields(
         buildType = "release",
         versionCode = 417,
         versionName = "3.0.117"
     )
 }
}
