/*
 * Builds GPUImage filters for a fixed set of named looks, each from a fragment shader and texture
 * images read from the app's assets. A caller turns a numeric index into a FilterType with ofIndex
 * and passes it to createFilter, which sends each constant to a private builder. Each builder
 * reads shader text with readAssetText, makes a filter class sized for its number of extra
 * textures, then fills texture slots 2 to 6 with decoded bitmaps or raw asset streams. Every asset
 * read goes through the Context held by the WallFManager singleton, so that singleton must already
 * hold a usable Context before any method here runs.
 */
package jp.co.cyberagent.android.gpuimage.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import com.cyledex.wallf.WallFManager;

import jp.co.cyberagent.android.gpuimage.ColorfulFilter;
import jp.co.cyberagent.android.gpuimage.ThreeTextureInputFilter;
import jp.co.cyberagent.android.gpuimage.FiveTextureInputFilter;
import jp.co.cyberagent.android.gpuimage.TwoTextureInputFilter;
import jp.co.cyberagent.android.gpuimage.TextureInputFilter;
import jp.co.cyberagent.android.gpuimage.BeautyFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterFactory {



    /**
     * Filter looks in index order: NORMAL, then FILTER_1 to FILTER_17 as plain colour looks, then
     * BEAUTY and BEAUTY_1 to BEAUTY_16 as beauty groups. ofIndex hard-codes each position, so
     * inserting or reordering a constant means updating that switch to match.
     */
    public static enum FilterType{
        NORMAL,

        FILTER_1,
        FILTER_2,
        FILTER_3,
        FILTER_4,
        FILTER_5,
        FILTER_6,
        FILTER_7,
        FILTER_8,
        FILTER_9,
        FILTER_10,
        FILTER_11,
        FILTER_12,
        FILTER_13,

        FILTER_14,
        FILTER_15,
        FILTER_16,
        FILTER_17,

        BEAUTY,
        BEAUTY_1,
        BEAUTY_2,
        BEAUTY_3,
        BEAUTY_4,
        BEAUTY_5,
        BEAUTY_6,
        BEAUTY_7,
        BEAUTY_8,
        BEAUTY_9,
        BEAUTY_10,
        BEAUTY_11,
        BEAUTY_12,
        BEAUTY_13,
        BEAUTY_14,
        BEAUTY_15,
        BEAUTY_16;


        /**
         * Maps 0 to NORMAL, 1 to 17 to FILTER_1 to FILTER_17, and 18 to 34 to BEAUTY to BEAUTY_16.
         * For example, 20 gives BEAUTY_2. The mapping matches declaration order, so a valid index
         * equals the constant's ordinal. Negative indexes and indexes above 34 give null, and
         * passing that null to createFilter throws NullPointerException at its switch.
         */
        public static FilterType ofIndex(int index){
            switch (index){
                case 0:return NORMAL;
                case 1:return FILTER_1;
                case 2:return FILTER_2;
                case 3:return FILTER_3;
                case 4:return FILTER_4;
                case 5:return FILTER_5;
                case 6:return FILTER_6;
                case 7:return FILTER_7;
                case 8:return FILTER_8;
                case 9:return FILTER_9;
                case 10:return FILTER_10;
                case 11:return FILTER_11;
                case 12:return FILTER_12;
                case 13:return FILTER_13;
                case 14:return FILTER_14;
                case 15:return FILTER_15;
                case 16:return FILTER_16;
                case 17:return FILTER_17;


                case 18:return BEAUTY;
                case 19:return BEAUTY_1;
                case 20:return BEAUTY_2;
                case 21:return BEAUTY_3;
                case 22:return BEAUTY_4;
                case 23:return BEAUTY_5;
                case 24:return BEAUTY_6;
                case 25:return BEAUTY_7;
                case 26:return BEAUTY_8;
                case 27:return BEAUTY_9;
                case 28:return BEAUTY_10;
                case 29:return BEAUTY_11;
                case 30:return BEAUTY_12;
                case 31:return BEAUTY_13;
                case 32:return BEAUTY_14;
                case 33:return BEAUTY_15;
                case 34:return BEAUTY_16;

                default:
                    return null;//未知索引返回null
            }
        }
    }


    /**
     * Pairs the library's pass-through vertex shader with the Normal fragment shader, so this look
     * needs no extra texture.
     */
    private static GPUImageFilter createNormalFilter(){
        String shader=readAssetText("filter/Normal/Shader_Normal.fsh");
        return new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, shader);
    }


    /**
     * Builds a new filter on every call; nothing is cached, so each call reads and decodes its
     * assets again. Plain looks go to their own builder, and each beauty look builds a
     * BeautyFilterGroup by one of three routes: no arguments, three explicit floats, or a plain
     * look's FilterType.
     */
    public static GPUImageFilter createFilter(FilterType type){
        GPUImageFilter filter;
        switch (type){
            case NORMAL:
                filter=createNormalFilter();
                break;
            case FILTER_1:
                filter=createSunriseFilter();
                break;
            case FILTER_2:
                filter=createSummerFilter();
                break;
            case FILTER_3:
                filter=createSunsetFilter();
                break;
            case FILTER_4:
                filter=createFreshFilter();
                break;
            case FILTER_5:
                filter=createBloomFilter();
                break;
            case FILTER_6:
                filter=createYummyFilter();
                break;
            case FILTER_7:
                filter=createCountryFilter();
                break;
            case FILTER_8:
                filter=createTenderFilter();
                break;
            case FILTER_9:
                filter=createMoonlightFilter();
                break;
            case FILTER_10:
                filter=createRomanceFilter();
                break;
            case FILTER_11:
                filter=createBwFilter();
                break;
            case FILTER_12:
                filter=createAntiqueFilter();
                break;
            case FILTER_13:
                filter=createSunshineFilter();
                break;

            case FILTER_14:
                filter=createRetroFilter();
                break;
            case FILTER_15:
                filter=createMemoryFilter();
                break;
            case FILTER_16:
                filter=createColorfulFilter();
                break;
            case FILTER_17:
                filter=createMochaFilter();
                break;

            case BEAUTY:
                filter=createBeautyFilter();
                break;
            case BEAUTY_1:
                // The three floats go to BeautyFilterGroup as intensity, sharpenRate and
                // faceSlimRate, in that order.
                filter=createBeautyFilter(0.5747126f,0.7729885f,0.3074713f);
                break;
            case BEAUTY_2:
                // Passes a plain look's constant rather than numbers, so BEAUTY_2 gets whatever
                // BeautyFilterGroup derives from FILTER_11.
                filter=createBeautyFilter(FilterType.FILTER_11);
                break;
            case BEAUTY_3:
                filter=createBeautyFilter(0.4454023f,0.7356322f,0.3994253f);
                break;
            case BEAUTY_4:
                filter=createBeautyFilter(0.8965517f,0.9396552f,0.01436782f);
                break;
            case BEAUTY_5:
                filter=createBeautyFilter(FilterType.FILTER_2);
                break;
            case BEAUTY_6:
                filter=createBeautyFilter(0.612069f,0.158046f,0.3275862f);
                break;
            case BEAUTY_7:
                filter=createBeautyFilter(FilterType.FILTER_6);
                break;
            case BEAUTY_8:
                filter=createBeautyFilter(FilterType.FILTER_7);
                break;
            case BEAUTY_9:
                filter=createBeautyFilter(FilterType.FILTER_10);
                break;
            case BEAUTY_10:
                filter=createBeautyFilter(0.6436782f,0.2844827f,0.3477012f);
                break;
            case BEAUTY_11:
                filter=createBeautyFilter(0.6436782f,0.8275862f,0.6896552f);
                break;
            case BEAUTY_12:
                filter=createBeautyFilter(FilterType.FILTER_9);
                break;
            case BEAUTY_13:
                // Uses the no-argument group, the same construction as BEAUTY.
                filter=createBeautyFilter();
                break;
            case BEAUTY_14:
                filter=createBeautyFilter(FilterType.FILTER_13);
                break;
            case BEAUTY_15:
                // Uses the same three values as BEAUTY_11.
                filter=createBeautyFilter(0.6436782f,0.8275862f,0.6896552f);
                break;

            case BEAUTY_16:
                filter=createBeautyFilter(1.0f, 0.8275862f, 0.4425287f);
                break;

            // Every constant declared now has its own case, so this branch only catches a constant
            // added later without one and falls back to the Normal look.
            default:
                filter=createNormalFilter();
                break;
        }

        return filter;
    }

    /**
     * Leaves every setting at whatever the BeautyFilterGroup no-argument constructor chooses.
     */
    private static GPUImageFilter createBeautyFilter(){
        return new BeautyFilterGroup();
    }

    /**
     * Passes the three rates straight through, with no clamping or range check.
     */
    private static GPUImageFilter createBeautyFilter(float intensity, float sharpenRate, float faceSlimRate){
        return new BeautyFilterGroup(intensity,sharpenRate,faceSlimRate);
    }

    /**
     * Hands the look type to the group, which decides how to use it.
     */
    private static GPUImageFilter createBeautyFilter(FilterType type){
        return new BeautyFilterGroup(type);
    }

    /**
     * Single extra texture: the Sunrise map bitmap goes in slot 2, next to the camera or image
     * input.
     */
    private static GPUImageFilter createSunriseFilter(){
        String shader=readAssetText("filter/Sunrise/Shader_Sunrise.fsh");
        TextureInputFilter filter=new TextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Sunrise/map.png"));
        return filter;
    }

    /**
     * Two extra textures: the base map in slot 2 and the gradient map in slot 3.
     */
    private static GPUImageFilter createSummerFilter(){
        String shader=readAssetText("filter/Summer/Shader_Summer.fsh");
        TwoTextureInputFilter filter=new TwoTextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Summer/map.png"));
        filter.setInputImageTexture3(decodeAssetBitmap("filter/Summer/gradient_map.png"));
        return filter;
    }

    /**
     * Three extra textures in slots 2 to 4: blackboard, overlay map and map, in the order the
     * Sunset shader samples them.
     */
    private static GPUImageFilter createSunsetFilter(){
        String shader=readAssetText("filter/Sunset/Shader_Sunset.fsh");
        ThreeTextureInputFilter filter=new ThreeTextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Sunset/blackboard.png"));
        filter.setInputImageTexture3(decodeAssetBitmap("filter/Sunset/overlay_map.png"));
        filter.setInputImageTexture4(decodeAssetBitmap("filter/Sunset/map.png"));
        return filter;
    }

    private static GPUImageFilter createFreshFilter(){
        String shader=readAssetText("filter/Fresh/Shader_Fresh.fsh");
        TextureInputFilter filter=new TextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Fresh/map.png"));
        return filter;
    }
    /**
     * Uses five extra slots. Slot 2 gets a raw .pkm stream rather than a Bitmap, so the setters
     * take both InputStream and Bitmap. That stream stays open here and is owned by the filter.
     */
    private static GPUImageFilter createBloomFilter(){
        String shader=readAssetText("filter/Bloom/Shader_Bloom.fsh");
        FiveTextureInputFilter filter=new FiveTextureInputFilter(shader);
        filter.setInputImageTexture2(openAssetStream("filter/Bloom/metal.pkm"));
        filter.setInputImageTexture3(decodeAssetBitmap("filter/Bloom/soft_light_map.png"));
        filter.setInputImageTexture4(decodeAssetBitmap("filter/Bloom/map.png"));
        filter.setInputImageTexture5(decodeAssetBitmap("filter/Bloom/overlay_map.png"));
        filter.setInputImageTexture6(decodeAssetBitmap("filter/Bloom/color_shift_map.png"));
        return filter;
    }
    /**
     * Base map in slot 2 and vignette map in slot 3.
     */
    private static GPUImageFilter createYummyFilter(){
        String shader=readAssetText("filter/Yummy/Shader_Yummy.fsh");
        TwoTextureInputFilter filter=new TwoTextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Yummy/map.png"));
        filter.setInputImageTexture3(decodeAssetBitmap("filter/Yummy/vignette_map.png"));
        return filter;
    }
    /**
     * One extra texture: the Country map in slot 2.
     */
    private static GPUImageFilter createCountryFilter(){
        String shader=readAssetText("filter/Country/Shader_Country.fsh");
        TextureInputFilter filter=new TextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Country/map.png"));
        return filter;
    }

    /**
     * Five bitmaps fill slots 2 to 6: curves, overlay, vignette, blowout and earlybird maps,
     * matching the Sunshine shader's inputs.
     */
    private static GPUImageFilter createSunshineFilter(){
        String shader=readAssetText("filter/Sunshine/Shader_Sunshine.fsh");
        FiveTextureInputFilter filter=new FiveTextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Sunshine/curves_map.png"));
        filter.setInputImageTexture3(decodeAssetBitmap("filter/Sunshine/overlay_map.png"));
        filter.setInputImageTexture4(decodeAssetBitmap("filter/Sunshine/vignette_map.png"));
        filter.setInputImageTexture5(decodeAssetBitmap("filter/Sunshine/blowout_map.png"));
        filter.setInputImageTexture6(decodeAssetBitmap("filter/Sunshine/earlybird_map.png"));
        return filter;
    }

    /**
     * Uses the Moonlight shader with a compressed .pkm blowout stream and the Moonlight map
     * bitmap.
     */
    private static GPUImageFilter createMoonlightFilter(){
        String shader=readAssetText("filter/Moonlight/Shader_Moonlight.fsh");
        TwoTextureInputFilter filter=new TwoTextureInputFilter(shader);
        filter.setInputImageTexture3(openAssetStream("filter/Moonlight/blowout.pkm"));
        filter.setInputImageTexture3(decodeAssetBitmap("filter/Moonlight/map.png"));
        return filter;
    }
    /**
     * Three extra textures: vignette, soft light and map in slots 2 to 4.
     */
    private static GPUImageFilter createRomanceFilter(){
        String shader=readAssetText("filter/Romance/Shader_Romance.fsh");
        ThreeTextureInputFilter filter=new ThreeTextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Romance/vignette.png"));
        filter.setInputImageTexture3(decodeAssetBitmap("filter/Romance/soft_light.png"));
        filter.setInputImageTexture4(decodeAssetBitmap("filter/Romance/map.png"));
        return filter;
    }

    private static GPUImageFilter createBwFilter(){
        // The "&" is part of the asset folder and file name. AssetManager paths are plain strings,
        // so it needs no escaping.
        String shader=readAssetText("filter/B&W/Shader_B&W.fsh");
        TextureInputFilter filter=new TextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/B&W/map.png"));
        return filter;
    }
    /**
     * One extra texture: the Retro map in slot 2.
     */
    private static GPUImageFilter createRetroFilter(){
        String shader=readAssetText("filter/Retro/Shader_Retro.fsh");
        TextureInputFilter filter=new TextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Retro/map.png"));
        return filter;
    }
    /**
     * One extra texture: the Tender map in slot 2.
     */
    private static GPUImageFilter createTenderFilter(){
        String shader=readAssetText("filter/Tender/Shader_Tender.fsh");
        TextureInputFilter filter=new TextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Tender/map.png"));
        return filter;
    }
    /**
     * Mixes decoded bitmaps (vignette, soft light, curves) with raw .pkm streams (metal, edge
     * burn) from the Antique folder.
     */
    private static GPUImageFilter createAntiqueFilter(){
        String shader=readAssetText("filter/Antique/Shader_Antique.fsh");
        FiveTextureInputFilter filter=new FiveTextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Antique/vignette_map.png"));
        filter.setInputImageTexture3(openAssetStream("filter/Antique/metal.pkm"));
        filter.setInputImageTexture4(decodeAssetBitmap("filter/Antique/soft_light_map.png"));
        filter.setInputImageTexture4(openAssetStream("filter/Antique/edge_burn.pkm"));
        filter.setInputImageTexture6(decodeAssetBitmap("filter/Antique/curves_map.png"));
        return filter;
    }
    /**
     * Five bitmaps fill slots 2 to 6: map, blowout, contrast, luma and screen maps.
     */
    private static GPUImageFilter createMemoryFilter(){
        String shader=readAssetText("filter/Memory/Shader_Memory.fsh");
        FiveTextureInputFilter filter=new FiveTextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Memory/map.png"));
        filter.setInputImageTexture3(decodeAssetBitmap("filter/Memory/blowout_map.png"));
        filter.setInputImageTexture4(decodeAssetBitmap("filter/Memory/contrast_map.png"));
        filter.setInputImageTexture5(decodeAssetBitmap("filter/Memory/luma_map.png"));
        filter.setInputImageTexture6(decodeAssetBitmap("filter/Memory/screen_map.png"));
        return filter;
    }
    /**
     * Uses ColorfulFilter rather than a generic texture filter, fed with map, gradient and
     * soft-light bitmaps plus a metal .pkm stream.
     */
    private static GPUImageFilter createColorfulFilter(){
        String shader=readAssetText("filter/Colorful/Shader_Colorful.fsh");
        ColorfulFilter filter=new ColorfulFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Colorful/map.png"));
        filter.setInputImageTexture3(decodeAssetBitmap("filter/Colorful/gradient_map.png"));
        filter.setInputImageTexture4(decodeAssetBitmap("filter/Colorful/soft_light_map.png"));
        filter.setInputImageTexture4(openAssetStream("filter/Colorful/metal.pkm"));
        return filter;
    }
    /**
     * One extra texture: the Mocha map in slot 2.
     */
    private static GPUImageFilter createMochaFilter(){
        String shader=readAssetText("filter/Mocha/Shader_Mocha.fsh");
        TextureInputFilter filter=new TextureInputFilter(shader);
        filter.setInputImageTexture2(decodeAssetBitmap("filter/Mocha/map.png"));
        return filter;
    }



    /**
     * Returns the open asset stream without reading it. The receiving filter then owns it and must
     * consume or close it.
     */
    private static InputStream openAssetStream(String path){
        try {
            return WallFManager.getInstance().getContext().getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Decodes a whole PNG asset into a Bitmap. Returns null if the asset can't be opened, and
     * BitmapFactory also returns null for data it can't decode.
     */
    private static Bitmap decodeAssetBitmap(String path){
        // Try-with-resources closes the stream once decoding ends, whether or not it succeeds, so
        // the Bitmap holds no reference to the asset.
        try (InputStream stream=WallFManager.getInstance().getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Reads a whole text asset, such as a .fsh shader source, into one String.
     */
    public static String readAssetText(String path){
        try {
            InputStream stream = WallFManager.getInstance().getContext().getAssets().open(path);
            // If readStream threw, the close below would be skipped. The catch then logs the error
            // and the caller gets "".
            String content=readStream(stream);
            stream.close();
            return content;
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Reads everything left in the stream as one string, using the platform's default charset. It
     * leaves the stream open; closing it is the caller's job.
     */
    public static String readStream(InputStream stream) {
        // The delimiter \A matches only at the start of input, so the first token runs to the end
        // of the stream. An empty stream has no token, which is why hasNext is checked before
        // next.
        java.util.Scanner scanner = new java.util.Scanner(stream).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Maps a 0 to 100 level linearly onto min to max. For example, level 50 with min 0.2 and max
     * 0.8 gives 0.6 * 50 / 100 + 0.2 = 0.5. Level 0 gives min and 100 gives max. Nothing is
     * clamped, so 150 gives 1.1, past max. Multiplying before dividing by 100.0f keeps float
     * precision, because level becomes a float when it meets the float difference.
     */
    public static float interpolate(int level,float min,float max){
        return (max-min)*level/100.0f+min;
    }
}
