/*
 * Builds Geometry objects from the library_geometries section of a COLLADA stream. Each mesh child
 * is handed to a reused MeshParser through cfp. convex_mesh and spline are skipped with a notice.
 * Closing library_geometries returns control to the main parser.
 */
package com.interactivemesh.jfx.importer.col;

final class LibGeometriesParser extends AbstractElementParser {
    
    private COLLADAParser colladaParser = null;
    private LibGeometries libGeoms = null;

    /**
     * Created on the first mesh and reused for later ones. doClose closes it.
     */
    private MeshParser meshParser = null;
    private boolean isGeometry = false;
    private Geometry currGeom = null;
        
    LibGeometriesParser(COLLADAParser colladaParser, LibGeometries libGeoms) {
        super(colladaParser.cfp);
        this.colladaParser = colladaParser;
        this.libGeoms = libGeoms;
    }

    void setup(LibGeometries libGeoms) {
        this.libGeoms = libGeoms;
    }

    @Override
    void doClose() {
        if (meshParser != null) { meshParser.close(); meshParser = null; }
        colladaParser = null;
    }
    
    @Override
    void startElement(String elementName) {
        if (isGeometry) {

            // MESH
            if (elementName.equals("mesh")) {
                // A geometry is added to the library only when it has a mesh child, so a geometry
                // that holds only a convex_mesh or a spline never appears in the list.
                libGeoms.addGeomMesh(currGeom);
                Mesh mesh = new Mesh();
                currGeom.mesh = mesh;
                if (meshParser == null) {
                    meshParser = new MeshParser(this);
                }
                meshParser.setup(mesh);
                // The mesh parser reads the whole mesh subtree before control comes back here.
                cfp.setParser(meshParser);
            } else if (elementName.equals("convex_mesh")) {
                cfp.setNullParser(this, "convex_mesh");
                System.out.println("LibGeometriesParser : convex_mesh is not supported !");
            } else if (elementName.equals("spline")) {
                cfp.setNullParser(this, "spline");
                System.out.println("LibGeometriesParser : spline is not supported !");
            // OPTIONAL
            } else if (elementName.equals("asset")) {
                Asset asset = new Asset();
                currGeom.asset = asset;
                cfp.setAssetParser(this, asset);
            } else if (elementName.equals("extra")) {
                cfp.setNullParser(this, "extra");
            }

        } else {
            
            // The geometry is created here but added only at its mesh element, above.
            if (elementName.equals("geometry")) {
                isGeometry = true;
                currGeom = new Geometry();
                currGeom.id = cfp.xR.getAttributeValue(null, "id");
                currGeom.name = cfp.xR.getAttributeValue(null, "name");
            // OPTIONAL
            } else if (elementName.equals("asset")) {
                Asset asset = new Asset();
                libGeoms.asset = asset;
                cfp.setAssetParser(this, asset);
            } else if (elementName.equals("extra")) {
                cfp.setNullParser(this, "extra");
            }

        }
    }

    @Override
    void endElement(String elementName) {
        if (elementName.equals("geometry")) {
            isGeometry = false;
        } else if (elementName.equals("library_geometries")) {
            // Returns control to the main COLLADA parser and drops the reference to the finished
            // library.
            cfp.setParser(colladaParser);
            libGeoms = null;
        }
    }

}
