/*
 * Adapts a Kotlin function to a lifecycle Observer, passing each onChanged value to it. Equality
 * and hash come from the wrapped function, so two adapters around the same function match.
 */
package com.teltetro.skyhighenglish.activities

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class OpenTalkActivitySamObserver(private val function: (Any) -> Unit) :
  Observer<Any>,
  FunctionAdapter {
  override fun onChanged(value: Any) {
    function.invoke(value)
  }

  override fun equals(other: Any?): Boolean {
    return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
  }

  override fun getFunctionDelegate(): Function<*> = function

  override fun hashCode(): Int {
    return functionDelegate.hashCode()
  }
}
