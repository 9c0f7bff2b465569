/*
 * Fabric entry point that reads this mod's metadata from the loader, stores its name and version
 * in static fields, then logs them.
 */
package me.meldario.myrank;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

import org.slf4j.Logger;

public class MyRankMod implements ModInitializer {
   public static final Logger LOGGER = LogUtils.getLogger();
   public static final String MOD_ID = "myrank";
   /**
    * Holds "unknown" until onInitialize runs, so earlier readers see that placeholder.
    */
   public static String MOD_VERSION = "unknown";
   public static String MOD_NAME = "unknown";

   @Override
   public void onInitialize() {
      // Initialization fails with a RuntimeException if no container is registered under MOD_ID.
      ModContainer container = FabricLoader.getInstance().getModContainer(MOD_ID).orElseThrow(RuntimeException::new);
      ModMetadata metadata = container.getMetadata();
      MOD_NAME = metadata.getName();
      MOD_VERSION = metadata.getVersion().getFriendlyString();
      LOGGER.info("{} v{} initialized", MOD_NAME, MOD_VERSION);
   }
}
