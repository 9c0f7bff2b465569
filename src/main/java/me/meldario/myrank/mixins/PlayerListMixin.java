/*
 * Tells MyRankManager about each player passed to method_14570 of class_3324, after that method's
 * own body has run.
 */
package me.meldario.myrank.mixins;

import me.meldario.myrank.MyRankManager;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_8792;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3324.class)
public abstract class PlayerListMixin {
    /**
     * The handler repeats the target method's parameters, then CallbackInfo, as Mixin needs to
     * match the injection; only the player argument is used.
     */
    @Inject(method = "method_14570", at = @At("TAIL"))
    private void myrank$onPlayerJoined(class_2535 connection, class_3222 player, class_8792 cookie, CallbackInfo ci) {
        MyRankManager.getInstance().onPlayerJoined(player);
    }
}
