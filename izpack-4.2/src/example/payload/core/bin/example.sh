#!/bin/sh
echo "Panther example, version 1.0"
