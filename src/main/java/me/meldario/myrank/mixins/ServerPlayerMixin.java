/*
 * Records the language from the class_8791 argument in MyRankTranslator, keyed by this player's
 * UUID, on each call of method_14213.
 */
package me.meldario.myrank.mixins;

import me.meldario.myrank.MyRankTranslator;

import net.minecraft.class_3222;
import net.minecraft.class_8791;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {
    /**
     * HEAD runs before the method body; a null from comp_1951 is ignored by setPlayerLanguage, so
     * the previous language stays.
     */
    @Inject(method = "method_14213", at = @At("HEAD"))
    private void myrank$captureLanguage(class_8791 info, CallbackInfo ci) {
        String language = info.comp_1951();
        MyRankTranslator.setPlayerLanguage(((class_3222) (Object) this).method_5667(), language);
    }
}
