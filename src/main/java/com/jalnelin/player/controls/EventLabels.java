/*
 * Builds event labels of the form source_action, such as "video_start" or "ad_skip". The source
 * comes from an enum or from the scene type. When the scene is null or of another type, source
 * stays null and concatenation yields "null" before the underscore.
 */
package com.jalnelin.player.controls;

abstract class EventLabels {
    enum SourceType {
        VIDEO("video"),
        AD("ad");

        private final String label;

        SourceType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public static String buildSourceLabel(SourceType sourceType, String action) {
        return sourceType.getLabel() + "_" + action;
    }

    public static String buildSceneLabel(Scene scene, String action) {
        String source = null;

        if (scene != null) {
            if (scene.type == Scene.Type.CONTENT) {
                source = "video";
            }

            if (scene.type == Scene.Type.AD) {
                source = "ad";
            }
        }

        return source + "_" + action;
    }
}
