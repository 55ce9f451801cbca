package com.letv.pano.vrlib;

/**
 * The director factory, you can create custom director.
 */
public abstract class MD360DirectorFactory {
    /**
     * Create the director with ID.
     *
     * @param id the director id
     * @return The director
     */
    public abstract MD360Director createDirector(int id);

    /**
     * The default implementation of Director factory. Return a default director when calling
     * createDirector.
     */
    public static class DefaultImpl extends MD360DirectorFactory {
        @Override
        public MD360Director createDirector(int index) {
            MD360Director.Builder builder = MD360Director.builder();
            switch (index) {
                // Director 1 shifts both eye and look target to x = -2, giving a second viewpoint
                // offset from the default; any other index gets the default director.
                case 1:
                    builder.setEyeX(-2).setLookX(-2);
                    break;
            }
            return builder.build();
        }
    }
}
