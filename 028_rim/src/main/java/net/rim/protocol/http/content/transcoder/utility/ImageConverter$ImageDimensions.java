package net.rim.protocol.http.content.transcoder.utility;

/**
 * Initialize image dimension variables
 */

class ImageConverter$ImageDimensions {
    
    /**
     * The crop rectangle starts as the whole image. The offsets give its top-left corner, and the
     * new sizes are the crop scaled to fit within the maximums.
     */
    int imageWidth, imageHeight, maxWidth, maxHeight, cropWidth, cropHeight,
        cropOffsetX, cropOffsetY, newWidth, newHeight;
    double widthFactor, heightFactor, widthScalar, heightScalar;
    boolean allowUpscale;
    boolean squareCrop;
    boolean resized;

    public ImageConverter$ImageDimensions(int imageWidth, int imageHeight,
            int maxWidth,  int maxHeight,
            boolean allowUpscale, boolean squareCrop) {
        this.imageWidth  = imageWidth;
        this.imageHeight = imageHeight;
        this.maxWidth    = maxWidth;
        this.maxHeight   = maxHeight;

        cropWidth    = imageWidth;
        cropHeight   = imageHeight;
        cropOffsetY  = 0;
        cropOffsetX  = 0;

        this.allowUpscale = allowUpscale;
        this.squareCrop   = squareCrop;

        // Calculate cropping
        if (squareCrop) {
            // Set cropping to square format by reducing the longer dimension to the shorter one.
            if (cropWidth < cropHeight) {
                cropHeight = cropWidth;
            } else {
                cropWidth = cropHeight;
            }
        }

        // Center the crop offsets.
        if (cropWidth < imageWidth) {
            // Centers the crop on the trimmed axis. Example: a 300x200 image with square crop
            // gives a 200x200 crop, and cropOffsetX = (300-200)/2 = 50.
            cropOffsetX = (int)((imageWidth - cropWidth)/2f);
        }

        if (cropHeight < imageHeight) {
            cropOffsetY = (int)((imageHeight - cropHeight)/2f);
        }

        calculateNewDimensions();
    }

    // Calculate image scaling ratios and new height and width
    private void calculateNewDimensions() {
        // Get the scale ratio
        widthFactor = (cropWidth > maxWidth) ? (double)cropWidth / maxWidth: 1;
        // A factor is 1 when that dimension already fits and above 1 only when it exceeds its
        // maximum. Example: a crop height of 600 with max 200 gives 3.0.
        heightFactor = (cropHeight > maxHeight) ? (double)cropHeight / maxHeight : 1;

        // Pick the limiting ratio and calculate new dimensions
        if (widthFactor > 1) {
            // Width takes precedence and height keeps the aspect ratio, never below 1. Example: a
            // 400x300 crop with max width 200 gives 200x150.
            newWidth = maxWidth;
            newHeight = (int)Math.max(Math.round(cropHeight / widthFactor), 1);
        } else if (heightFactor > 2) {
            // height may be at most twice the maximum height
            newWidth = (int)Math.max(Math.round(2 * cropWidth / heightFactor), 1);
            // Height may reach twice maxHeight. A factor between 1 and 2 falls to the else branch
            // and keeps the full crop height. Example: 300x600 with max height 200 gives 300x400.
            newHeight = 2 * maxHeight;
        } else {
            newWidth = Math.max(cropWidth, 1);
            newHeight = Math.max(cropHeight, 1);
            //upscale if source dimensions are smaller than destination, but only if allowed
            if (cropWidth  < maxWidth && allowUpscale)  newWidth = maxWidth;
            // Each axis is upscaled on its own, so upscaling can change the aspect ratio.
            if (cropHeight < maxHeight && allowUpscale) newHeight = maxHeight;
        }
        
        resized = true;
        
        // No need to resize if both dimensions don't change
        if (newWidth == cropWidth && newHeight == cropHeight) {
            resized = false;
        } else if (!squareCrop && !allowUpscale && newWidth > 6) {
           // Reduce the width by 6 pixels and scale the height accordingly.
           // Only done when neither upscaling nor square cropping is in effect.
           newHeight = (int) Math.max((double) (newWidth-6) / (double) newWidth * (double) newHeight, 1);
           // Height is scaled first because the formula needs the width before the 6 is taken off.
           // Example: 200x150 becomes 194x145.
           newWidth = newWidth - 6;
        }

        // Finally, calculate scalars that can be used on non-cropped dimensions
        widthScalar   = ((double)newWidth) / cropWidth;
        // Both scalars relate the new size to the crop, not to the full image, so multiplying
        // full-image dimensions by them keeps crop and image proportional.
        heightScalar  = ((double)newHeight) / cropHeight;
        
    }
    
    /**
     * Returns all width and height calculations as a string.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("imageWidth: " + imageWidth + " ");
        sb.append("imageHeight: " + imageHeight + " ");
        sb.append("maxWidth: " + maxWidth + " ");
        sb.append("maxHeight: " + maxHeight + " ");
        sb.append("cropWidth: " + cropWidth + " ");
        sb.append("cropHeight: " + cropHeight + " ");
        sb.append("newWidth: " + newWidth + " ");
        sb.append("newHeight: " + newHeight + " ");
        sb.append("widthFactor: " + widthFactor + " ");
        sb.append("heightFactor: " + heightFactor + " ");
        sb.append("widthScalar: " + widthScalar + " ");
        sb.append("heightScalar: " + heightScalar);

        return sb.toString();
    }

}
