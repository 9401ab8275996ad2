/*
 * Singleton Kotlin Function1 that casts its argument to Boolean, passes it to
 * UIS_Editor._lambda$getGroupStateForUserAreas$42, and returns that same Boolean unchanged.
 */
package de.brilaro.cewe.applib.core.ui.task.editor;

import kotlin.jvm.functions.Function1;

public final class _$$Lambda$UIS_Editor$hcetMbwatRrMEL2Ha8MOfbO35CI implements Function1 {
   public static final _$$Lambda$UIS_Editor$hcetMbwatRrMEL2Ha8MOfbO35CI INSTANCE = new _$$Lambda$UIS_Editor$hcetMbwatRrMEL2Ha8MOfbO35CI();

   private _$$Lambda$UIS_Editor$hcetMbwatRrMEL2Ha8MOfbO35CI() {
   }

   @Override
   public final Object invoke(Object value) {
      Boolean flag = (Boolean)value;
      UIS_Editor._lambda$getGroupStateForUserAreas$42(flag);
      return flag;
   }
}
