#!/bin/sh
# CAF job of the example installer that fails: the registration service is not there.
echo "registration service not reachable" >&2
exit 3
