#!/bin/sh
# The example's setup step: it finds no configuration and fails.
echo "setup: no configuration found" >&2
exit 1
