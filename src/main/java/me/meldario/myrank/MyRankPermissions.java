/*
 * Decides whether a command source may use a command: through the fabric permissions API node when
 * that mod is loaded, otherwise only by the numeric level check.
 */
package me.meldario.myrank;

import java.util.function.Predicate;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;

public class MyRankPermissions {
   private static final boolean PERMISSIONS_API_LOADED = FabricLoader.getInstance().isModLoaded("fabric-permissions-api-v0");

   public static Predicate<class_2168> require(String node, int fallbackLevel) {
      return source -> check(source, node, fallbackLevel);
   }

   public static boolean check(class_2168 source, String node, int fallbackLevel) {
      if (PERMISSIONS_API_LOADED) {
         return ApiBridge.check(source, node, fallbackLevel);
      }

      return source.method_9259(fallbackLevel);
   }

   /**
    * The API class is touched only inside this nested class, so it is loaded only when the mod is
    * present.
    */
   private static class ApiBridge {
      static boolean check(class_2168 source, String node, int fallbackLevel) {
         return Permissions.check(source, node, fallbackLevel);
      }
   }
}
