/*
 * Contract for the table: init takes assets with material and model indices; later calls swap
 * either index or set the normals flag.
 */
package game.dominoes.interfaces;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Node;

public interface ITableLoader {

    public void init(AssetManager assetManager, int tableMaterial, int tableModel);

    public void clear();

    public void changeTableModel(Node appRootNode, int tableModel);

    public void changeTableMaterial(int tableMaterial);

    public void setUseNormals(boolean useNormals);
}
