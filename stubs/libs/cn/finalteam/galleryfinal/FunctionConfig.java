// Stand-in for GalleryFinal's FunctionConfig (library not served): the builder calls the app makes;
// the stand-in gallery reads none of them.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    private boolean enableCamera;
    private boolean enableCrop;
    private int maxSize;

    public static class Builder {
        private FunctionConfig config = new FunctionConfig();

        public Builder setEnableCamera(boolean enable) {
            config.enableCamera = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            config.enableCrop = enable;
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
