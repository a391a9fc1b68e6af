/*
 * Abstracts where BuildConfigFields come from; BuildConfigModule binds the implementation.
 */
package level.game.level_core.build_configs

interface BuildConfigFieldsProvider {
    fun get(): BuildConfigFields
}
