/*
 * Builds and caches tile materials per set. init loads a base template and a pip template.
 * getMaterial clones one of them, binds a texture chosen by set and config, and caches the result
 * under the set. init must run before getMaterial. changeSet only switches the cache key, so the
 * templates stay those loaded by init.
 */
package dominoes.ouya.loaders;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;

import game.dominoes.interfaces.ITileLoader;

import java.util.HashMap;

public class TileLoader implements ITileLoader {

    private final String extension;
    private AssetManager assetManager;
    private String set;

    private Material baseMaterial;
    private Material pipMaterial;

    /**
     * The outer key is the set and the inner key is the config. init and changeSet create the
     * inner map, so getMaterial can look it up directly.
     */
    private final HashMap<String, HashMap<String, Material>> simpleMaterials;

    public void setUseNormals(boolean use) {

    }

    public TileLoader(String extension) {
        this.extension = extension;
        simpleMaterials = new HashMap();
    }

    //first time setup
    public void init(AssetManager assetManager, String set) {
        this.assetManager = assetManager;
        this.set = set;
        simpleMaterials.put(this.set, new HashMap());
        baseMaterial = assetManager.loadMaterial("Materials/Pips/Set" + set + "/tileBase.j3m");
        pipMaterial = assetManager.loadMaterial("Materials/Pips/Set" + set + "/pip.j3m");
    }

    //change the set that materials are taken from
    public void changeSet(String set) {
        this.set = set;
        if (!simpleMaterials.containsKey(set)) {
            simpleMaterials.put(set, new HashMap());
        }
    }

    private Material createMaterial(HashMap<String, HashMap<String, Material>> addTo, String config) {
        Material Mat;
        // The config "base" uses the base template with the pip_base texture. Any other config
        // names the texture file directly: config "x" in set "2" loads Textures/Pips/set_02/x plus
        // the extension.
        if (config.equals("base")) {
            Mat = baseMaterial.clone();
            Mat.setTexture("ColorMap", assetManager.loadTexture("Textures/Pips/set_0" + set + "/pip_base" + extension));
        } else {
            Mat = pipMaterial.clone();
            Mat.setTexture("ColorMap", assetManager.loadTexture("Textures/Pips/set_0" + set + "/" + config + extension));
        }
        addTo.get(set).put(config, Mat);
        return Mat;
    }

    //return a cached material for the config, creating it on first use
    public Material getMaterial(String config) {
        Material Mat;
        // The first request for a config in the current set builds and stores it. Later requests
        // return that same Material.
        if (!simpleMaterials.get(set).containsKey(config)) {
            Mat = createMaterial(simpleMaterials, config);
        } else {
            Mat = simpleMaterials.get(set).get(config);
        }
        return Mat;
    }
}
