/*
 * Turns one parsed node into a JavaFX Group holding its transforms, its child nodes, its mesh
 * views, its instanced nodes, its cameras and its lights. initialize must run before getNode: it
 * registers this node and every nested child with an id in the cache, and it passes base and cache
 * on to the instances that getNode later calls. cloneNode makes a fresh copy of a subtree that
 * getNode built. Both getNode and cloneNode register cameras as viewpoints and register lights
 * with base. setName records named nodes in base under the result of createUniqueName.
 */
package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.importer.Viewpoint;

import java.util.ArrayList;

import javafx.scene.AmbientLight;
import javafx.scene.Camera;
import javafx.scene.DirectionalLight;
import javafx.scene.Group;
import javafx.scene.LightBase;
import javafx.scene.Node;
import javafx.scene.ParallelCamera;
import javafx.scene.PerspectiveCamera;
import javafx.scene.PointLight;
import javafx.scene.SpotLight;
import javafx.scene.paint.Color;
import javafx.scene.shape.MeshView;
import javafx.scene.transform.Transform;

/**
 * A node of a visual scene or of library_nodes. getNode builds its Group: transforms in document
 * order, then child nodes, geometry and controller instances, instanced nodes, cameras and lights.
 */
final class NodeC extends AbstractIdElement {

    String name = null;
    Asset asset = null;

    /**
     * The transforms are added to the Group's transform list in this order, so the first one in
     * the list is the outermost.
     */
    final ArrayList<TransformC> transformList = new ArrayList<>(2);
    final ArrayList<NodeC> childList = new ArrayList<>(2);
    final ArrayList<InstanceGeometry> instGeomList = new ArrayList<>(1);
    final ArrayList<InstanceController> instContrList = new ArrayList<>(1);
    final ArrayList<InstanceNode> instNodeList = new ArrayList<>(1);
    /**
     * The camera and light urls are resolved through the cache only when getNode runs. A null url
     * or one that doesn't resolve is reported and skipped.
     */
    final ArrayList<String> cameraUrlList = new ArrayList<>(1);
    final ArrayList<String> lightUrlList = new ArrayList<>(1);

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        if (id != null) {
            cache.putNode(id, this);
        }
        // Children initialize themselves recursively, so every nested node with an id is in the
        // cache before any getNode call.
        for (NodeC child : childList) child.initialize(base, cache);
        for (InstanceGeometry inst : instGeomList) inst.initialize(base, cache);
        for (InstanceController inst : instContrList) inst.initialize(base, cache);
        for (InstanceNode inst : instNodeList) inst.initialize(base, cache);
        if (asset != null) {
            asset.initialize(base, cache);
        }
    }

    Node getNode(Group parentGroup) {
        Group group = new Group();
        for (TransformC transformC : transformList) {
            // A lookat's own transform is the view matrix, the node's is its inverse
            Transform transform = transformC.getTransform(true);
            if (transform != null) {
                group.getTransforms().add(transform);
            }
        }
        // The id wins over the name. If the chosen string is null or empty, the Group stays
        // unnamed, even when the other string is set.
        setName(group, (id != null) ? id : name);

        for (NodeC child : childList) {
            // Each child builds its own Group recursively, with this group passed as its parent,
            // and it is added before any geometry.
            group.getChildren().add(child.getNode(group));
        }
        for (InstanceGeometry inst : instGeomList) {
            ArrayList<MeshView> meshViews = inst.getInstanceShape3Ds(null);
            if (meshViews != null) {
                group.getChildren().addAll(meshViews);
            }
        }
        for (InstanceController inst : instContrList) {
            ArrayList<MeshView> meshViews = inst.getInstanceShape3Ds(null);
            if (meshViews != null) {
                group.getChildren().addAll(meshViews);
            }
        }
        for (InstanceNode inst : instNodeList) {
            // A null result from getNodeOrClone adds nothing to the group.
            Node node = inst.getNodeOrClone(group);
            if (node != null) {
                group.getChildren().add(node);
            }
        }
        // When isIgnoreCameras is set, no camera or viewpoint is created, but the lights below are
        // still built.
        if (!base.isIgnoreCameras) {
            for (String url : cameraUrlList) {
                CameraC cameraC = (url != null) ? cache.getCamera(url) : null;
                if (cameraC == null) {
                    System.out.println("NodeC : no camera found for url = " + url);
                    continue;
                }
                Camera camera;
                if (cameraC.isPerspective) {
                    // The true argument fixes the eye at the camera's own origin, so the node's
                    // transforms alone place the view.
                    PerspectiveCamera perspective = new PerspectiveCamera(true);
                    // yfov is vertical, xfov horizontal; yfov wins when both are given, and
                    // without either JavaFX's default stays.
                    if (cameraC.yFov > 0) {
                        perspective.setFieldOfView(cameraC.yFov);
                    } else if (cameraC.xFov > 0) {
                        // The false argument makes the angle horizontal. For example, xfov 60 with
                        // no yfov gives a 60 degree horizontal view.
                        perspective.setVerticalFieldOfView(false);
                        perspective.setFieldOfView(cameraC.xFov);
                    }
                    camera = perspective;
                } else {
                    camera = new ParallelCamera();
                }
                // A clip value of zero or less keeps JavaFX's default clip distance.
                if (cameraC.zNear > 0) {
                    camera.setNearClip(cameraC.zNear);
                }
                if (cameraC.zFar > 0) {
                    camera.setFarClip(cameraC.zFar);
                }
                group.getChildren().add(camera);
                // The camera's name, or its id when it has no name, becomes both the camera's id
                // and the viewpoint's name.
                addViewpoint(camera, (cameraC.name != null) ? cameraC.name : cameraC.id);
            }
        }
        for (String url : lightUrlList) {
            LightC lightC = (url != null) ? cache.getLight(url) : null;
            // A light whose type was never set is skipped in the same way as a light that wasn't
            // found.
            if (lightC == null || lightC.lightType == null) {
                System.out.println("NodeC : no light found for url = " + url);
                continue;
            }
            LightBase light;
            if (lightC.lightType == LightC.Type.AMBIENT) {
                light = new AmbientLight();
            } else if (lightC.lightType == LightC.Type.DIRECTIONAL) {
                light = new DirectionalLight();
            } else {
                // SpotLight extends PointLight, so both types share the attenuation setup below.
                PointLight point = (lightC.lightType == LightC.Type.SPOT) ? new SpotLight() : new PointLight();
                point.setConstantAttenuation(lightC.constantAttenuation);
                point.setLinearAttenuation(lightC.linearAttenuation);
                point.setQuadraticAttenuation(lightC.quadraticAttenuation);
                // With the default falloffAngle of 180, the outer angle is 90 degrees, which is
                // half of the full cone.
                if (point instanceof SpotLight) {
                    // falloff_angle is the cone's full angle, the outer angle is measured from
                    // the direction.
                    ((SpotLight) point).setOuterAngle(lightC.falloffAngle / 2);
                    ((SpotLight) point).setFalloff(lightC.falloffExponent);
                }
                light = point;
            }
            // Color.color rejects channels outside 0..1, so each channel is clamped first. For
            // example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
            light.setColor(Color.color(clamp(lightC.color[0]), clamp(lightC.color[1]), clamp(lightC.color[2])));
            group.getChildren().add(light);
            // The light is registered with base as well as added to the group.
            base.addLight(light);
        }
        return group;
    }

    /**
     * A copy of a node that getNode built: Groups, MeshViews (sharing mesh and material), cameras
     * and lights are copied, transforms cloned.
     */
    Node cloneNode(Node node) {
        // A node of any other type yields null, and a copied Group drops it.
        Node copy = null;
        if (node instanceof MeshView) {
            MeshView meshView = (MeshView) node;
            // The mesh and the material are shared rather than copied, so a change to either one
            // shows in both views.
            MeshView mvCopy = new MeshView(meshView.getMesh());
            mvCopy.setMaterial(meshView.getMaterial());
            mvCopy.setCullFace(meshView.getCullFace());
            mvCopy.setDrawMode(meshView.getDrawMode());
            setName(mvCopy, meshView.getId());
            copy = mvCopy;
        } else if (node instanceof Group) {
            Group group = new Group();
            setName(group, node.getId());
            for (Node child : ((Group) node).getChildren()) {
                Node childCopy = cloneNode(child);
                if (childCopy != null) {
                    group.getChildren().add(childCopy);
                }
            }
            copy = group;
        } else if (node instanceof PerspectiveCamera) {
            PerspectiveCamera camera = (PerspectiveCamera) node;
            // Only the field of view and its orientation are copied here. The clip planes of both
            // camera types are copied further down.
            PerspectiveCamera camCopy = new PerspectiveCamera(true);
            camCopy.setVerticalFieldOfView(camera.isVerticalFieldOfView());
            camCopy.setFieldOfView(camera.getFieldOfView());
            copy = camCopy;
        } else if (node instanceof ParallelCamera) {
            copy = new ParallelCamera();
        } else if (node instanceof LightBase) {
            LightBase light = (LightBase) node;
            LightBase lightCopy;
            if (light instanceof AmbientLight) {
                lightCopy = new AmbientLight();
            } else if (light instanceof DirectionalLight) {
                lightCopy = new DirectionalLight();
            } else {
                PointLight point = (PointLight) light;
                PointLight pointCopy = (light instanceof SpotLight) ? new SpotLight() : new PointLight();
                pointCopy.setConstantAttenuation(point.getConstantAttenuation());
                pointCopy.setLinearAttenuation(point.getLinearAttenuation());
                pointCopy.setQuadraticAttenuation(point.getQuadraticAttenuation());
                if (light instanceof SpotLight) {
                    ((SpotLight) pointCopy).setOuterAngle(((SpotLight) light).getOuterAngle());
                    ((SpotLight) pointCopy).setFalloff(((SpotLight) light).getFalloff());
                }
                lightCopy = pointCopy;
            }
            lightCopy.setColor(light.getColor());
            copy = lightCopy;
        }
        // Copied cameras and lights are registered as new ones, just like originals, so each clone
        // adds another viewpoint and another light to base.
        if (copy instanceof Camera) {
            ((Camera) copy).setNearClip(((Camera) node).getNearClip());
            ((Camera) copy).setFarClip(((Camera) node).getFarClip());
            // The original camera's id is reused as the viewpoint name. getNode set that id from
            // the camera's name or id.
            addViewpoint((Camera) copy, node.getId());
        } else if (copy instanceof LightBase) {
            base.addLight((LightBase) copy);
        }
        if (copy != null) {
            // Each transform is cloned, so changing a transform of the copy leaves the original
            // node's transforms unchanged.
            for (Transform transform : node.getTransforms()) {
                copy.getTransforms().add(transform.clone());
            }
        }
        return copy;
    }

    /**
     * Null and empty names are skipped. The node's id stays the plain name, while base stores the
     * node under whatever createUniqueName returns for that name.
     */
    private void setName(Node node, String nodeName) {
        if (nodeName != null && nodeName.length() > 0) {
            node.setId(nodeName);
            base.putNamedNode(base.createUniqueName(nodeName), node);
        }
    }

    private void addViewpoint(Camera camera, String cameraName) {
        // The id is set and the camera is registered even when cameraName is null.
        camera.setId(cameraName);
        base.addCamera(camera);
        base.addViewpoint(new Viewpoint(cameraName, camera));
    }

    /**
     * min and then max keep the value within 0..1. For example, -0.2 gives 0.0, 0.4 stays 0.4, and
     * 1.5 gives 1.0.
     */
    private static double clamp(float value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
