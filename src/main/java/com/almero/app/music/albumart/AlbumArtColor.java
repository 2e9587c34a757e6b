/*
 * Derives one representative colour swatch per album from its art using the support Palette
 * library, and caches it by album id. generate() builds a palette and picks a swatch according to
 * the mode in TEST_COLOR_RECOMMAND. If that choice yields nothing, it falls back to the most
 * populated swatch. clearHash changes the mode and empties the cache, so later generate calls
 * recompute swatches under the new mode.
 */
package com.almero.app.music.albumart;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Palette.Swatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumArtColor {
	private static final String TAG = "AlbumArtColor";

	/**
	 * Keyed by the album id as a decimal string.
	 */
	private static ConcurrentHashMap<String, Swatch> sAlbumArtSwatchMap = new ConcurrentHashMap<String, Swatch>();

	public static Swatch get(long albumId){
		return sAlbumArtSwatchMap.get(String.valueOf(albumId));
	}

	public static void put(long albumId, Swatch swatch){
		sAlbumArtSwatchMap.put(String.valueOf(albumId), swatch);
	}
	// Selects which palette swatch generate() picks; 0 uses the most populated swatch.
	public static int TEST_COLOR_RECOMMAND = 0;
	public static void clearHash(int _com) { 
		TEST_COLOR_RECOMMAND = _com;
		sAlbumArtSwatchMap.clear();
	}

	/**
	 * Skips null entries and keeps the first swatch when populations tie. It returns null for an
	 * empty or all-null list.
	 */
	private static Swatch getMostPopulationSwatch(List<Swatch> swatches) {
		Swatch swatch = null;
		for(Swatch sw : swatches) {
			if(sw == null) continue;
			if(swatch == null) 
				swatch = sw;
			else 
				if(sw.getPopulation() > swatch.getPopulation()) swatch = sw;
		}		
		return swatch;
	}
	
	public static Swatch generate(long albumId, Bitmap bitmap) {
		Swatch swatch = null;
		if(bitmap == null) return null;

		Palette palette = new Palette.Builder(bitmap).generate();
		
		switch(TEST_COLOR_RECOMMAND) {
		// Because default falls through to case 0, any mode outside 1 to 7 uses the most populated
		// swatch.
		default:
		case 0:
			swatch = getMostPopulationSwatch(palette.getSwatches());
			break;
		case 1:
			{
				// Null targets are kept in the list and skipped by getMostPopulationSwatch.
				List<Swatch> swatchs = new ArrayList<Palette.Swatch>();
				swatchs.add(palette.getVibrantSwatch());
				swatchs.add(palette.getLightVibrantSwatch());
				swatchs.add(palette.getDarkVibrantSwatch());
				swatchs.add(palette.getMutedSwatch());
				swatchs.add(palette.getLightMutedSwatch());
				swatchs.add(palette.getDarkMutedSwatch());
				swatch = getMostPopulationSwatch(swatchs);
			}	
			break;
		case 2:
            swatch = palette.getVibrantSwatch();
			break;
		case 3:
            swatch = palette.getLightVibrantSwatch();
			break;
		case 4:
            swatch = palette.getDarkVibrantSwatch();
			break;
		case 5:
            swatch = palette.getMutedSwatch();
			break;
		case 6:
            swatch = palette.getLightMutedSwatch();
			break;
		case 7:
            swatch = palette.getDarkMutedSwatch();
			break;
		}	                                  
		
		if(swatch == null) {
			swatch = getMostPopulationSwatch(palette.getSwatches());
		}

		// ConcurrentHashMap rejects null values, so a null swatch is returned but not cached.
		if(swatch != null) put(albumId, swatch);

		return swatch;
	}
}
