package dominoes.ouya.loaders;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;

import game.dominoes.interfaces.ITableLoader;

import java.util.HashMap;

//loads all the table materials and models from the assets
public class TableLoader implements ITableLoader {

    private AssetManager assetManager;

    /**
     * -1 means nothing selected; changeTableModel detaches the old model only when currentModel is
     * above -1.
     */
    private int currentMaterial = -1;
    private int currentModel = -1;

    private final HashMap<Integer, Material> simpleTableMaterials;
    private final HashMap<Integer, Node> tableModels;

    public TableLoader() {
        simpleTableMaterials = new HashMap();
        tableModels = new HashMap();
    }

    //first time setup
    public void init(AssetManager assetManager, int currentMaterial, int currentModel) {
        this.assetManager = assetManager;
        this.currentMaterial = currentMaterial;
        this.currentModel = currentModel;
        // The model loads first and the material second; updateModelMaterial skips until both maps
        // hold an entry, so the material load is what applies it.
        loadTableModel();
        loadTableMaterial();
    }
    
    public void setUseNormals(boolean useNormals) {

    }

    //remove all the models in the tables model
    public void clear() {
        // The dropped models also leave the scene and none counts as shown, so changeTableModel
        // has nothing to detach; cached materials and currentMaterial keep their values.
        for (Node model : tableModels.values()) {
            model.removeFromParent();
        }
        tableModels.clear();
        currentModel = -1;
    }

    //changes the material of the table model in the table
    public void changeTableMaterial(int type) {
        currentMaterial = type;
        if (!simpleTableMaterials.containsKey(currentMaterial)) {
            //first time getting this material, load it
            loadTableMaterial();
        }
        updateModelMaterial();
    }

    //changes the table model that is rendered in the scene
    //hide the current model and show the new model specified by type
    public void changeTableModel(Node rootNode, int type) {
        if(currentModel > -1) rootNode.detachChild(tableModels.get(currentModel));
        currentModel = type;
        if(!tableModels.containsKey(currentModel)) {
            //first time this model is loaded, load it now
            loadTableModel();
        }
        rootNode.attachChild(tableModels.get(currentModel));
        updateModelMaterial();
    }
    
    //loads a table model into the tableModels hash using the
    //current model defined
    private void loadTableModel() {
        // The "0" is literal, so type 2 loads table_02.j3o and type 12 loads table_012.j3o;
        // materials use "table0" with no underscore.
        tableModels.put(currentModel, (Node) assetManager.loadModel("Models/tables/table_0" + (currentModel) + ".j3o"));
        updateModelMaterial();
    }
    
    //loads the current material to the material hash as it is 
    //loaded using the current material defined that is used to
    //select the table material file
    private void loadTableMaterial() {
        Material base = assetManager.loadMaterial("Materials/tables/table0" + currentMaterial + ".j3m");
        // Each type keeps its own clone, so changes to one table material stay off the loaded
        // base.
        simpleTableMaterials.put(currentMaterial, base.clone());
        updateModelMaterial();
    }

    //takes the current material and model selected and combines the two
    //the material is only applied once at least one model and one
    //material have been loaded
    private void updateModelMaterial() {
        if (!(simpleTableMaterials.isEmpty() || tableModels.isEmpty())) {
            // Needs the model's first child to be a Node whose first child is the Geometry; any
            // other layout fails the casts.
            Geometry geo = (Geometry) ((Node) tableModels.get(currentModel).getChild(0)).getChild(0);
            geo.setMaterial(simpleTableMaterials.get(currentMaterial));
        }
    }
}
