package com.quavitor.player.model.objects;

import java.util.Locale;

/**
 * This class used to resolve relative server image paths into full URLs
 */
class ServerImagePathsResolver {

    public static String resolve(String imagePath) {

        if(imagePath == null) {
            return null;
        }

        return !(imagePath.startsWith("http://") || imagePath.startsWith("https://")) ?
                com.quavitor.player.BuildConfig.WEB_SERVICE_PATH +
                        String.format(Locale.US, "imageservice/%1$s/", imagePath) : imagePath;
    }
}
