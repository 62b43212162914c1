// Stand-in for expo-modules-core's module definition DSL: the block that names a module and its
// functions. The Expo modules runtime that calls those functions from JS can't run on a JVM, so
// the definition keeps each function under its name and the host calls it with its arguments.
package expo.modules.kotlin.modules

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).let { ModuleDefinitionData(it.name, it.functions) }

@Suppress("FunctionName")
class ModuleDefinitionBuilder {
  internal var name: String? = null
  internal val functions = mutableMapOf<String, (List<Any?>) -> Any?>()

  fun Name(name: String) {
    this.name = name
  }

  fun AsyncFunction(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  fun <P0> AsyncFunction(name: String, body: (P0) -> Any?) {
    @Suppress("UNCHECKED_CAST")
    functions[name] = { args -> body(args[0] as P0) }
  }

  // JS gets a Function's result at once and an AsyncFunction's through a promise; called from the
  // host, both give their result.
  fun Function(name: String, body: () -> Any?) = AsyncFunction(name, body)

  fun <P0> Function(name: String, body: (P0) -> Any?) = AsyncFunction(name, body)
}

class ModuleDefinitionData(
  val name: String?,
  private val functions: Map<String, (List<Any?>) -> Any?>
) {
  /** Calls the function named [function] with [args]; its CodedException reaches the caller. */
  fun call(function: String, vararg args: Any?): Any? =
    (functions[function] ?: throw NoSuchElementException(function))(args.toList())
}
