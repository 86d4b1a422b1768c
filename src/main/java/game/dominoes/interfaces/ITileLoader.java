/*
 * Contract for tile materials keyed by a set-name string, with set switching and a normals flag.
 */
package game.dominoes.interfaces;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;

public interface ITileLoader {

    void init(AssetManager assetManager, String set);

    void changeSet(String set);

    void setUseNormals(boolean useNormals);

    Material getMaterial(String set);
}
