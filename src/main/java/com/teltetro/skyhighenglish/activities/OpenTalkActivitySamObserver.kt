package com.teltetro.skyhighenglish.activities

import androidx.lifecycle.Observer
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

internal class OpenTalkActivitySamObserver(private val function: Function1<Any, Unit>) :
  Observer<Any>,
  FunctionAdapter {
  override fun onChanged(p0: Any) {
    function.invoke(p0)
  }

  /**
   * Equality and hashing go through the wrapped function, so two adapters around the same function
   * compare equal and hash alike.
   */
  override fun equals(other: kotlin.Any?): kotlin.Boolean {
    return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
  }

  override fun getFunctionDelegate(): Function<*> = function

  override fun hashCode(): Int {
    return functionDelegate.hashCode()
  }
}
