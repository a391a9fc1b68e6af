/*
 * Hilt module, installed in the singleton component, that supplies BuildConfigFieldsProvider.
 */
package level.game.level_core.build_configs

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import level.game.utils.ApplicationBuildConfigFieldsProvider

@Module
@InstallIn(SingletonComponent::class)
internal object BuildConfigModule {
    /**
     * The binding is unscoped, so each injection gets a new ApplicationBuildConfigFieldsProvider.
     */
    @Provides
    fun provideBuildConfigFieldsProvider(): BuildConfigFieldsProvider =
        ApplicationBuildConfigFieldsProvider()
}
