package com.interactivemesh.jfx.importer.col;

final class CIndexer {
}
