#!/usr/bin/env bash
# Stand-in network for the discovery protocol: two network namespaces joined by a veth pair, so that
# a scan's multicast never leaves them. NAME-dev (interface disc0, 198.18.77.1/24) holds the device
# stand-ins, NAME-scan (interface disc0, 198.18.77.2/24) the scanning program or test. The addresses
# are from the benchmark range 198.18.0.0/15; the script refuses to run if this machine uses them.
# Usage (as root): discovery-netns.sh up|down [NAME]   (NAME defaults to "disc")
set -euo pipefail
name=${2:-disc}
case ${1:-} in
up)
  if ip -4 -o addr | grep -q ' 198\.18\.77\.'; then echo "198.18.77.0/24 is in use on this machine" >&2; exit 1; fi
  ip netns add "$name-dev"
  ip netns add "$name-scan"
  ip -n "$name-dev" link add disc0 type veth peer name disc0 netns "$name-scan"
  for side in dev:1 scan:2; do
    ns=$name-${side%:*}
    ip -n "$ns" addr add "198.18.77.${side#*:}/24" dev disc0
    ip -n "$ns" link set lo up
    ip -n "$ns" link set disc0 up
    ip -n "$ns" route add 224.0.0.0/4 dev disc0
  done
  ;;
down)
  ip netns del "$name-dev" || true
  ip netns del "$name-scan" || true
  ;;
*)
  echo "usage: $0 up|down [NAME]" >&2; exit 2
  ;;
esac
