/*
 * Base of the models that Utils stores in preferences: saveModel writes toJson(), and loadModel
 * builds the model again through its (String json) constructor.
 */
package vng.com.gtsdk.core.model;

public abstract class ModelInfo {
    public ModelInfo() {
    }

    public ModelInfo(String json) {
    }

    public abstract String toJson();
}
