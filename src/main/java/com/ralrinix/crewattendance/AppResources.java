/*
 * Integer resource ids grouped by kind into drawable, id, layout, string and style holders, each
 * with a private constructor so none can be instantiated. The fields are plain static ints rather
 * than final constants, so callers read each value at run time instead of having it copied into
 * their own code when they are compiled.
 */
package com.ralrinix.crewattendance;

public final class AppResources {
   private AppResources() {
   }

   public static final class drawable {
      public static int ic_launcher_crew = 2131165298;
      public static int login_background = 2131165299;
      public static int login_card_background = 2131165300;
      public static int login_input_background = 2131165301;
      public static int notice_background = 2131165302;
      public static int privacy_card_background = 2131165316;
      public static int privacy_icon_background = 2131165317;
      public static int secure_badge_background = 2131165318;

      private drawable() {
      }
   }

   /**
    * Every value in this holder is distinct, so no two views share an id.
    */
   public static final class id {
      public static int appShell = 2131230783;
      public static int attendanceScreen = 2131230785;
      public static int attendanceTab = 2131230786;
      public static int email = 2131230808;
      public static int exitReason = 2131230810;
      public static int loginButton = 2131230831;
      public static int loginScreen = 2131230832;
      public static int loginStatusText = 2131230833;
      public static int logoutButton = 2131230834;
      public static int password = 2131230847;
      public static int reasonButton = 2131230851;
      public static int reasonPanel = 2131230852;
      public static int startButton = 2131230882;
      public static int statusText = 2131230883;
      public static int workspaceLoading = 2131230921;
      public static int workspaceSubtitle = 2131230922;
      public static int workspaceTab = 2131230923;
      public static int workspaceWebView = 2131230924;

      private id() {
      }
   }

   public static final class layout {
      public static int activity_main = 2131427356;

      private layout() {
      }
   }

   public static final class string {
      public static int app_name = 2131492892;

      private string() {
      }
   }

   public static final class style {
      public static int Theme_CrewAttendance = 2131558666;

      private style() {
      }
   }
}
