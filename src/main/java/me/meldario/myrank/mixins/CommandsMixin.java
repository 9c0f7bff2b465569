/*
 * Registers MyRank commands on the dispatcher held by each class_2170 instance once its
 * constructor finishes, so commands are added every time such an instance is built.
 */
package me.meldario.myrank.mixins;

import com.mojang.brigadier.CommandDispatcher;

import me.meldario.myrank.MyRankCommand;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into the Commands constructor to register MyRank commands when it
 * returns.
 */
@Mixin(class_2170.class)
public abstract class CommandsMixin {
    @Shadow
    @Final
    private CommandDispatcher<class_2168> field_9832;

    /**
     * Injecting at RETURN means the final field_9832 has been set by the constructor before
     * register uses it.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void myrank$registerCommands(CallbackInfo ci) {
        MyRankCommand.register(field_9832);
    }
}
