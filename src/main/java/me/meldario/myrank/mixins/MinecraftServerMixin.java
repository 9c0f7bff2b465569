/*
 * Runs MyRankManager's periodic work by passing the running server to tick after each call of
 * method_3748.
 */
package me.meldario.myrank.mixins;

import java.util.function.BooleanSupplier;

import me.meldario.myrank.MyRankManager;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {
    /**
     * TAIL puts the call after the method's own body; the cast through Object is needed because
     * the mixin class is not a compile-time subtype of MinecraftServer.
     */
    @Inject(method = "method_3748", at = @At("TAIL"))
    private void myrank$onServerTick(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        MyRankManager.getInstance().tick((MinecraftServer) (Object) this);
    }
}
