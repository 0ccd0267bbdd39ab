#!/bin/sh
# CAF job of the example installer: configures the installed product (folder given as $1).
echo "configured $1" > "$1/configured.txt" || exit 1
echo "Product configured"
