/*
 * Static helpers that build chat text, with clickRun building its text through literal.
 */
package me.meldario.myrank;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_5250;

public class MyRankTexts {
   public static class_5250 literal(String text) {
      return class_2561.method_43470(text);
   }

   /**
    * Starts from literal(text), then sets two style properties: one built from command, one
    * wrapping hoverText as literal text.
    */
   public static class_5250 clickRun(String text, String command, String hoverText) {
      return literal(text)
         .method_27694(
            style -> style.method_10958(new class_2558(class_2558.class_2559.field_11750, command))
               .method_10949(new class_2568(class_2568.class_5247.field_24342, literal(hoverText)))
         );
   }
}
